/*
 * Robolectric tests that drive the TerminalConsoleManager singleton against a backend served from
 * the "queries" test data, plus two checks of its HTTP helpers. Each callback-based call is
 * wrapped in an Outcome, whose await() gives "ok" or a failure text and whose data holds the
 * parsed result. Calls that report through a plain lambda are polled with idleUntil instead. Save
 * calls are checked by reading back the JSON bodies the backend recorded under each path through
 * backend.server.saved. Each test that uses the manager first calls consoleActivity().
 */
package com.zenvetix.android.update

import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.ConsoleData
import com.example.cabinet.testing.Outcome
import com.example.cabinet.testing.cabinetOptions
import com.example.cabinet.testing.consoleActivity
import com.example.cabinet.testing.idleUntil
import com.zenvetix.android.update.bean.AdsBean
import com.zenvetix.android.update.bean.AnnouncementBean
import com.zenvetix.android.update.bean.ConsultativeBean
import com.zenvetix.android.update.bean.ConsultativeDetailBean
import com.zenvetix.android.update.bean.ConsultativeRecordReq
import com.zenvetix.android.update.bean.DocumentDetailBean
import com.zenvetix.android.update.bean.DocumentListBean
import com.zenvetix.android.update.bean.HistoryVersionBean
import com.zenvetix.android.update.bean.InterveneConfigBean
import com.zenvetix.android.update.bean.ReqVersionBean
import com.zenvetix.android.update.bean.SplashPageBean
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.http.HttpErrorResult
import com.zenvetix.android.update.http.TerminalHeaderInterceptor
import com.zenvetix.android.update.http.TerminalHttpPageResult
import com.zenvetix.android.update.utils.SpUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import javax.net.ssl.SSLException

@RunWith(RobolectricTestRunner::class)
class ConsoleQueriesTest {

    /**
     * Names the data set; BackendRule gets its directory through a lambda, so data.dir is read by
     * the rule rather than passed as a fixed value.
     */
    private val data = ConsoleData("queries")

    /**
     * In Kotlin the JUnit rule annotation must target the getter, because JUnit only accepts
     * public rule fields or methods.
     */
    @get:Rule
    val backend = BackendRule { data.dir }

    @Test
    fun versionQueriesAnswerFromTheServer() {
        // Created before any manager call, as in every test here that touches the manager.
        val activity = consoleActivity()
        val manager = TerminalConsoleManager.instance

        val newest = Outcome<VersionBean>()
        manager.getDownloadUrl(activity, newest)
        assertEquals("ok", newest.await())
        assertEquals("https://files.example/files/cabinet-2.0.0.apk", newest.data!!.downloadLink)

        // Page 1 with size 1 is expected to return a single record while total is 2, so total
        // counts every history entry, not only the ones in the page.
        val history = Outcome<TerminalHttpPageResult<HistoryVersionBean>?>()
        manager.versionHistory(activity, page = 1, pageSize = 1, listener = history)
        assertEquals("ok", history.await())
        assertEquals(listOf("2.0.0"), history.data!!.records!!.map { it.versionCode })
        assertEquals(2, history.data!!.total)

        // checkUpdateOnly reports through a lambda rather than an Outcome, so the result lands in
        // a local and idleUntil spins until it is set.
        var viable: Boolean? = null
        manager.checkUpdateOnly(activity) { viable = it }
        idleUntil { viable != null }
        assertEquals(true, viable)

        var status: VersionBean? = null
        manager.checkUpdateOnlyStatus(activity) { status = it }
        idleUntil { status != null }
        assertEquals("1", status!!.updateStrategy!!.code)

        val start = Outcome<SplashPageBean?>()
        manager.getStartPageInfo(activity, start)
        assertEquals("ok", start.await())
        assertEquals("sp-1", start.data!!.id)
    }

    @Test
    fun contentQueriesAnswerFromTheServer() {
        val activity = consoleActivity()
        val manager = TerminalConsoleManager.instance

        val ads = Outcome<AdsBean?>()
        manager.getAppAdList(activity, "home_banner", ads)
        assertEquals("ok", ads.await())
        assertEquals("https://files.example/files/banner.png", ads.data!!.advertisingFigures!![0].url)
        // An unknown position code is expected to fail, and the failure text begins with the HTTP
        // status.
        val noAd = Outcome<AdsBean?>()
        manager.getAppAdList(activity, "none", noAd)
        assertTrue(noAd.await().startsWith("fail 404"))

        val notices = Outcome<List<AnnouncementBean>?>()
        manager.getAnnouncementInfoByCode(activity, notices)
        assertEquals("ok", notices.await())
        assertEquals("系统维护通知", notices.data!![0].announcementTitle)

        val agreement = Outcome<ConsultativeBean?>()
        manager.queryConsultativeByCode(activity, "privacy", agreement)
        assertEquals("ok", agreement.await())
        // The privacy agreement is expected at id 2, the same id the cache holds in the
        // read-record test below.
        assertEquals(2L, agreement.data!!.id)

        val all = Outcome<List<ConsultativeDetailBean?>?>()
        manager.queryConsultativeByProductCode(activity, all)
        assertEquals("ok", all.await())
        // The expected order is the order the backend returns them in; no sorting is asserted.
        assertEquals(listOf("privacy", "service"), all.data!!.map { it!!.consultativeCode })

        val config = Outcome<InterveneConfigBean?>()
        manager.queryInterveneConfigList(activity, listener = config)
        assertEquals("ok", config.await())
        assertTrue(config.data!!.list!![0].enable())

        // The detail query takes the documentCode found in the list, so the two calls share the
        // code "guide".
        val documents = Outcome<List<DocumentListBean>?>()
        manager.queryDocumentList(activity, documents)
        assertEquals("ok", documents.await())
        assertEquals("guide", documents.data!![0].documentCode)
        val detail = Outcome<DocumentDetailBean?>()
        manager.queryDocumentDetail(activity, "guide", detail)
        assertEquals("ok", detail.await())
        assertEquals("开箱", detail.data!!.catalogueInfos!![0].contents!![0].contentName)
    }

    @Test
    fun saveCallsReachTheServer() {
        val activity = consoleActivity()
        val manager = TerminalConsoleManager.instance

        // single() also asserts that exactly one feedback body reached the backend.
        val feedback = Outcome<Boolean?>()
        manager.saveProblemFeedback(activity, "crash", "user-9", "2026-12-18 10:00:00", "闪退", "打开即退出", feedback)
        assertEquals("ok", feedback.await())
        assertEquals("闪退", backend.server.saved("feedback/save").single().get("problemTitle").asString)

        val record = Outcome<Any?>()
        // The request gives only the user, time, code and operation; the assertions below expect
        // productCode and deviceId in the sent body, neither of which the test passes.
        manager.saveConsultativeOperationRecord(activity, mutableListOf(ConsultativeRecordReq("user-9", "2026-12-18 10:00:00", "privacy", "阅读")), record)
        assertEquals("ok", record.await())
        val sent = backend.server.saved("consultative/saveOperationRecord").single()
        assertEquals("cabinet", sent.get("productCode").asString)
        val entry = sent.getAsJsonArray("list")[0].asJsonObject
        assertEquals(listOf("user-9", "device-1"), listOf(entry.get("userId").asString, entry.get("deviceId").asString))
    }

    @Test
    fun readRecordsAreSentAndTheAgreementsCached() {
        val activity = consoleActivity()
        // The call returns nothing, so the wait covers both of its effects: the agreements being
        // cached and the record reaching the backend.
        TerminalConsoleManager.instance.recordLoginOrRegisterReadConsultative(activity, "user-9", "登录", mutableListOf("privacy", "service"))
        assertTrue(idleUntil { SpUtils.getLatestConsultative() != null && backend.server.saved("consultative/saveOperationRecord").isNotEmpty() })
        // The cache holds ids 2 then 1, matching the privacy then service order of the codes
        // passed in.
        assertEquals(listOf(2L, 1L), SpUtils.getLatestConsultative()!!.map { it.id })
        val records = backend.server.saved("consultative/saveOperationRecord").single().getAsJsonArray("list")
        assertEquals(listOf("privacy", "service"), records.map { it.asJsonObject.get("consultativeCode").asString })
    }

    @Test
    fun optionsSwitchAndTheWrongSecretIsRefused() {
        val activity = consoleActivity()
        val manager = TerminalConsoleManager.instance
        // Adds options under the main key with appCode "x" and a second set named "wrong" whose
        // secret differs from the configured one.
        manager.addOptions(TerminalConsoleManager.KEY_OPTIONS_MAIN, cabinetOptions().apply { appCode = "x" })
        manager.addOptions("wrong", cabinetOptions().apply { appSecret = "guess" })

        manager.changeOptions("wrong")
        // signKey follows the appSecret of the selected options.
        assertEquals("guess", manager.signKey)
        val refused = Outcome<SplashPageBean?>()
        manager.getStartPageInfo(activity, refused)
        // With the wrong secret the backend rejects the signature with a 401 and its message.
        assertEquals("fail 401 tmpSign does not match", refused.await())

        manager.changeMainOptions()
        // The test expects "cabinet-android" here, not the "x" just registered under the main key.
        assertEquals("cabinet-android", manager.options.appCode)
        val answered = Outcome<SplashPageBean?>()
        manager.getStartPageInfo(activity, answered)
        assertEquals("ok", answered.await())

        // Once "wrong" is removed, selecting it no longer takes effect and the signing key stays
        // the main secret.
        manager.removeOptions("wrong")
        manager.changeOptions("wrong")
        assertEquals("cabinet-secret", manager.signKey)
    }

    @Test
    fun versionRequestsFallBackToTheOptions() {
        consoleActivity()
        // Only versionCode and grayCoded are given; the expected applicationCode, deviceNumber and
        // systemType come from the options and the device set up by consoleActivity().
        val map = TerminalConsoleManager.instance.getVersionCheckReqMap(ReqVersionBean(versionCode = "9.9", grayCoded = "g1"))
        assertEquals(listOf("9.9", "cabinet-android", "g1", "device-1", "Android"),
            listOf(map["versionCode"], map["applicationCode"], map["grayCoded"], map["deviceNumber"], map["systemType"]))
        assertNull(map["mobileNumber"])
        // Without a ReqVersionBean, versionCode is expected to fall back to "1.0.0".
        assertEquals("1.0.0", TerminalConsoleManager.instance.getVersionCheckReqMap()["versionCode"])
    }

    @Test
    fun headerInterceptorRewritesTheHostAndSignsTheRequest() {
        consoleActivity()
        // After setCurrentEnv(1) the interceptor is expected to send requests to the uat host.
        TerminalConsoleManager.instance.setCurrentEnv(1)
        var sent: Request? = null
        // The second interceptor runs after TerminalHeaderInterceptor, captures the rewritten
        // request and answers with a canned 200, so no network is used.
        val client = OkHttpClient.Builder().addInterceptor(TerminalHeaderInterceptor()).addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }.build()
        val body = "{\"a\":\"b\"}".toRequestBody("application/json".toMediaType())
        // The path and the query string must survive the host rewrite.
        client.newCall(Request.Builder().url("https://tcms.example/tcs/x?q=1").post(body).build()).execute()

        assertEquals("https://uat-tcsapi.example/tcs/x?q=1", sent!!.url.toString())
        val ts = sent!!.header("ts")!!
        // Expected tmpSign: the body with its quotes removed, so {"a":"b"} becomes {a:b}, then
        // "&ts=" plus the request's ts header and "&signKey=" plus the secret, MD5-hashed and
        // written as uppercase hex, two digits per byte.
        val md5 = MessageDigest.getInstance("MD5").digest("{a:b}&ts=$ts&signKey=cabinet-secret".toByteArray())
            .joinToString("") { "%02X".format(it) }
        assertEquals(listOf("cabinet-key", md5), listOf(sent!!.header("appKey"), sent!!.header("tmpSign")))
    }

    @Test
    fun errorResultsNameTheirCause() {
        // Each exception type is expected to map to its own code: timeout -1, JSON -2, SSL -3,
        // unknown host -4, and any other exception -1001 with its own message.
        val results = listOf(SocketTimeoutException(), JSONException("x"), SSLException("x"), UnknownHostException(), IllegalStateException("other"))
            .map { HttpErrorResult(it) }
        assertEquals(listOf(-1, -2, -3, -4, -1001), results.map { it.code() })
        assertEquals(listOf("Time out", "Json error", "SSL error", "Network error,UnknownHost", "other"), results.map { it.msg() })
        assertTrue(results.none { it.isSuccess() || it.tokenInvalid() })
    }
}
