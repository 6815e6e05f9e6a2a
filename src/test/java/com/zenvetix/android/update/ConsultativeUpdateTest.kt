/*
 * Robolectric tests of queryLatestConsultative, which compares the agreements cached in SpUtils
 * with the "consultative" backend data and either shows an update dialog or writes a log line
 * explaining why not. ask() runs one query on a fresh console activity and returns once either a
 * log entry or a dialog has appeared, reporting whether a dialog was shown. cache() seeds the
 * stored agreements with only code and id, and each test sets the cache before asking. The tests
 * cover agreeing to an update, an empty or current cache, a destroyed screen, and opening an
 * agreement link.
 */
package com.zenvetix.android.update

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.ConsoleData
import com.example.cabinet.testing.consoleActivity
import com.example.cabinet.testing.idleUntil
import com.google.gson.Gson
import com.zenvetix.android.update.bean.ConsultativeBean
import com.zenvetix.android.update.utils.SpUtils
import com.zenvetix.android.update.view.CommonWebviewActivity
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsultativeUpdateTest {

    private val data = ConsoleData("consultative")

    @get:Rule
    val backend = BackendRule { data.dir }

    /**
     * Collects every message from the manager's log callback; ask() stops waiting at the first
     * one.
     */
    private val log = mutableListOf<String>()
    private val codes = mutableListOf("privacy", "service")

    /**
     * Stored as a JSON string, since saveLatestConsultative takes text; each bean carries only a
     * code and an id.
     */
    private fun cache(vararg ids: Pair<String, Long>) =
        SpUtils.saveLatestConsultative(Gson().toJson(ids.map { ConsultativeBean(consultativeCode = it.first, id = it.second) }))

    private fun ask(): Boolean {
        val activity = consoleActivity()
        TerminalConsoleManager.instance.setLogCallBackListener { log += it }
        // Cleared so that getLatestDialog only sees a dialog raised by this query.
        ShadowDialog.reset()
        TerminalConsoleManager.instance.queryLatestConsultative(activity, "user-9", codes)
        // A query ends with either a log line or a dialog, so waiting for one of them covers both
        // outcomes.
        idleUntil { log.isNotEmpty() || ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog() != null
    }

    @Test
    fun aNewerAgreementIsShownAndAgreeingRecordsAndRefreshesTheCache() {
        consoleActivity()
        // Both cached ids are 1, and the test expects the backend to hold a newer privacy
        // agreement, so a dialog is shown.
        cache("privacy" to 1L, "service" to 1L)
        assertTrue(ask())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("[隐私政策]更新提示", dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())

        // Agreeing must both send an update record and rewrite the cache with the newer privacy id
        // 2; the wait covers both.
        dialog.findViewById<View>(R.id.tvSubmit)!!.performClick()
        assertTrue(idleUntil { SpUtils.getLatestConsultative()!![0].id == 2L && backend.server.saved("consultative/saveOperationRecord").isNotEmpty() })
        val record = backend.server.saved("consultative/saveOperationRecord").single().getAsJsonArray("list").single().asJsonObject
        assertEquals(listOf("privacy", "更新", "user-9"), listOf("consultativeCode", "operationType", "userId").map { record.get(it).asString })

        log.clear()
        // A second query right after agreeing is expected to show nothing and log only the message
        // below.
        assertTrue(!ask())
        assertEquals(listOf("当前小时已同意过协议更新，不再调用接口"), log)
    }

    @Test
    fun theCacheDecidesWhetherToAsk() {
        consoleActivity()
        // With an empty cache no dialog is shown; the query only logs and then fills the cache,
        // which the wait below confirms.
        assertTrue(!ask())
        assertTrue(log.contains("本地协议缓存为空，不查询更新接口，直接获取最新数据进行缓存"))
        assertTrue(idleUntil { SpUtils.getLatestConsultative() != null })

        log.clear()
        // Privacy already at id 2 means nothing is newer; "other" is not among the queried codes.
        cache("privacy" to 2L, "other" to 1L)
        assertTrue(!ask())
        assertTrue(log.contains("推送更新接口返回数据，与本地缓存数据比对后，发现无需提示协议更新"))
    }

    @Test
    fun leavingTheScreenStopsTheCacheRefresh() {
        consoleActivity()
        // A separate screen is used so it can be destroyed before the query's work runs.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        TerminalConsoleManager.instance.queryLatestConsultative(screen.get(), "user-9", codes)
        screen.destroy()
        // Only idles for 500 ms; the cache must still be empty afterwards, showing that the
        // refresh stopped with the screen.
        idleUntil(500) { false }
        assertNull(SpUtils.getLatestConsultative())
    }

    @Test
    fun anAgreementLinkOpensItsPageAndBackCloses() {
        consoleActivity()
        cache("privacy" to 1L)
        assertTrue(ask())
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent)!!
        // The agreement names in the content text are clickable spans; the first one belongs to
        // the privacy agreement.
        val spans = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        spans[0].onClick(content)

        // The link opens its page by starting an activity, which the application's shadow records.
        val started = shadowOf(content.context.applicationContext as android.app.Application).nextStartedActivity
        assertEquals("隐私政策", started.getStringExtra("title"))
        val page = Robolectric.buildActivity(CommonWebviewActivity::class.java, started).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("https://tcms.example/privacy.html", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The back area finishes the page.
        page.findViewById<View>(R.id.llBack)!!.performClick()
        assertTrue(page.isFinishing)
    }
}
