/*
 * Robolectric tests that start the cabinet app and drive its Flutter plugins from the Dart side:
 * the terminal channel, the web plugin with its JtWebView platform views, and the scan plugin.
 * backend is given ConsoleData's folder and is later asked what the app posted. idleUntil waits
 * for a condition, or, given one that is never true, just lets time pass. The id passed to
 * createPlatformView also names that view's channels.
 */
package com.example.cabinet

import android.widget.TextView
import com.elroro.terminal.flutter_terminal.TerminalContact
import com.elroro.terminal.flutter_terminal.TerminalPlugin
import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.ConsoleData
import com.example.cabinet.testing.call
import com.example.cabinet.testing.idleUntil
import com.example.cabinet.testing.startApp
import com.jt.express.web.JtWebViewPlugin
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.ui.JtWebActivity
import com.zenvetix.android.update.R
import com.zenvetix.android.update.manager.JtUpdateManager
import com.zenvetix.scan_plugin.ScanPlugin
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import com.example.cabinet.testing.CodeFrame
import com.example.cabinet.testing.cameraSees
import com.google.zxing.BarcodeFormat
import com.zenvetix.android.scan.ScanFrameLayout
import io.flutter.plugin.common.EventChannel
import java.time.Duration
import androidx.fragment.app.FragmentActivity
import com.elroro.terminal.flutter_terminal.util.JsonUtils
import com.jt.express.web.view.JtPlatformWebView
import com.zenvetix.android.update.bean.AnnouncementBean
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
@Config(application = CabinetApplication::class)
class AppPluginsTest {

    private val data = ConsoleData("app")

    @get:Rule
    val backend = BackendRule { data.dir }

    /**
     * Passed to init as one JSON string, not a map; init answers true with it and error -1 with an
     * empty string.
     */
    private val options = """{"productCode":"cabinet","appCode":"cabinet-android","version":"1.0.0","deviceNumber":"d-1","appKey":"cabinet-key","appSecret":"cabinet-secret","apkFilePath":"cabinet","downFailOpenBrowser":"NONE"}"""

    @Before
    fun setUp() {
        // The flag is shared between tests, so it is cleared to keep one test's dialog state out
        // of the next.
        JtUpdateManager.updateDialogIsShowing = false
    }

    @Test
    fun theAppStartsWithItsThreePluginsAndTheSandbox() {
        val activity = startApp()
        val plugins = activity.flutterEngine.plugins
        assertTrue(plugins.has(TerminalPlugin::class.java) && plugins.has(ScanPlugin::class.java))
        // The engine holds the plugin's shared instance, so later calls on
        // JtWebViewPlugin.instance reach the registered plugin.
        assertSame(JtWebViewPlugin.instance, plugins.get(JtWebViewPlugin::class.java))
        assertSame(activity.application, TerminalContact.application)
        assertSame(activity, TerminalPlugin.getTopFragmentActivity())
        // No init call is made here, so the app key comes from the configuration done at start-up.
        assertEquals("cabinet-key", JtWebSandboxClient.instance.config.terminalOptions!!.appKey)
    }

    @Test
    fun theTerminalChannelChecksItsArgumentsAndAnswersInJson() {
        val dart = startApp().flutterEngine.dart
        // Arguments are checked first: an empty terminalOptions fails with error code -1.
        assertEquals("-1", dart.call("terminal", "init", mapOf("env" to 2, "terminalOptions" to ""))!!.errorCode)
        assertEquals(true, dart.call("terminal", "init", mapOf("env" to 2, "terminalOptions" to options))!!.result)
        assertEquals("-1", dart.call("terminal", "setTerminalInfo", mapOf("reqVersion" to ""))!!.errorCode)
        assertEquals(true, dart.call("terminal", "setTerminalInfo", mapOf("reqVersion" to """{"versionCode":"1.5.0"}"""))!!.result)
        // setTerminalInfo parses its JSON text and keeps the result on TerminalContact.
        assertEquals("1.5.0", TerminalContact.reqVersionBean!!.versionCode)

        // Channel answers are JSON strings, parsed here; an ad code the backend lacks fails with
        // 404.
        val ad = JSONObject(dart.call("terminal", "getAdList", mapOf("adCode" to "home_banner"))!!.result as String)
        assertEquals("home_banner", ad.getString("advertisingCode"))
        assertEquals("404", dart.call("terminal", "getAdList", mapOf("adCode" to "none"))!!.errorCode)
        val notices = JSONArray(dart.call("terminal", "getAnnouncementInfoByCode")!!.result as String)
        assertEquals("notice-1", notices.getJSONObject(0).getString("announcementCode"))
        assertEquals("notice-1", JsonUtils.fromJsonList<AnnouncementBean>(notices.toString())!![0].announcementCode)
        assertEquals("-1", dart.call("terminal", "getAgreementInfo", mapOf("code" to ""))!!.errorCode)
        assertEquals(2, JSONObject(dart.call("terminal", "getAgreementInfo", mapOf("code" to "privacy"))!!.result as String).getInt("id"))
        assertEquals(3, JSONObject(dart.call("terminal", "queryInterveneConfigList")!!.result as String).getInt("version"))

        // getTopFragmentActivity is a replaceable function: returning null means no activity is in
        // front, and the finally block restores it for the other tests.
        val top = TerminalPlugin.getTopFragmentActivity
        TerminalPlugin.getTopFragmentActivity = { null }
        try {
            assertEquals("-1", dart.call("terminal", "getAdList", mapOf("adCode" to "home_banner"))!!.errorCode)
        } finally {
            TerminalPlugin.getTopFragmentActivity = top
        }
    }

    @Test
    fun aDetachedEngineReleasesItsViewsAndTheNextEngineWorks() {
        // Built by hand so that this activity can be destroyed below.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = first.get().flutterEngine.dart
        dart.createPlatformView("JtWebView", 17, mapOf("url" to "https://h5.example/b"))
        cameraSees(CodeFrame().code("cabinet-qr", BarcodeFormat.QR_CODE, 100, 160, 120, 120).write("app-dispose"))
        // View 13 owns the channels scanController_13 and scanResult_13.
        val scanFL = dart.createPlatformView("jt_scanView", 13, mapOf("scanTypeEnum" to 1)).findViewById<ScanFrameLayout>(com.zenvetix.scan_plugin.R.id.scanFL)!!
        dart.call("scanController_13", "startScan")
        // Waits until the scan has bound a camera, so that destroying the activity has something
        // to release.
        assertTrue(idleUntil { scanFL.cameraXManager?.camera != null })
        assertTrue(JtPlatformWebView.mapBinding.containsKey(17))

        // After destroy, the web view binding, its method channel and the camera manager must all
        // be gone.
        first.destroy()
        assertFalse(JtPlatformWebView.mapBinding.containsKey(17))
        assertFalse(dart.call("JtWebView_17", "backPress")!!.implemented)
        assertNull(scanFL.cameraXManager)
        // With the scan view released, listening on its result channel is expected to throw.
        assertThrows(IllegalStateException::class.java) { dart.listen("scanResult_13", null, null) }

        val next = startApp().flutterEngine.dart
        assertSame(first.get().application, TerminalContact.application)
        assertEquals(true, next.call("terminal", "init", mapOf("env" to 2, "terminalOptions" to options))!!.result)
    }

    @Test
    fun checkUpdateShowsTheDialogAndAgreementsAreReadAndQueried() {
        val dart = startApp().flutterEngine.dart
        dart.call("terminal", "init", mapOf("env" to 2, "terminalOptions" to options))
        // checkUpdate answers true at once, but the dialog appears later, hence the wait.
        assertEquals(true, dart.call("terminal", "checkUpdate", mapOf("clickByUser" to true))!!.result)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("2.0.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvVersion)!!.text.toString())

        // readConsultative and queryLatestConsultative both refuse an empty adList with -1.
        assertEquals("-1", dart.call("terminal", "readConsultative", mapOf("adList" to emptyList<String>()))!!.errorCode)
        assertEquals(true, dart.call("terminal", "readConsultative", mapOf("adList" to listOf("privacy"), "userName" to "u-1", "function" to "注册"))!!.result)
        // The operation record is posted in the background, so the test waits until the backend
        // has saved it.
        assertTrue(idleUntil { backend.server.saved("consultative/saveOperationRecord").isNotEmpty() })
        // The function argument arrives as the operationType of the first entry in the posted
        // list.
        assertEquals("注册", backend.server.saved("consultative/saveOperationRecord")[0].getAsJsonArray("list")[0].asJsonObject.get("operationType").asString)

        assertEquals("-1", dart.call("terminal", "queryLatestConsultative", mapOf("adList" to emptyList<String>()))!!.errorCode)
        assertEquals(true, dart.call("terminal", "queryLatestConsultative", mapOf("adList" to listOf("privacy"), "userName" to "u-1"))!!.result)
    }

    @Test
    fun theWebPluginOpensPagesClearsAndRoutesPageCallsToDart() {
        val activity = startApp()
        val dart = activity.flutterEngine.dart
        // With a null appId the page opens in JtWebActivity, with the URL passed under URL_KEY.
        assertEquals(true, dart.call("jtwebviewplugin", "openWebView", hashMapOf("url" to "https://h5.example/a", "appId" to null))!!.result)
        assertEquals("https://h5.example/a", shadowOf(activity).nextStartedActivity.getStringExtra(JtWebActivity.URL_KEY))
        assertEquals(true, dart.call("jtwebviewplugin", "clearCache")!!.result)
        assertFalse(dart.call("jtwebviewplugin", "reload")!!.implemented)

        val asked = mutableListOf<String>()
        // Registers a Dart-side handler on the plugin channel that records each call forwarded
        // from the page and answers token-9 to every one.
        dart.setMethodCallHandler("jtwebviewplugin") { call ->
            asked += "${call.method} ${call.arguments}"
            io.flutter.plugin.common.MethodChannel.Reply.success("token-9")
        }
        val view = dart.createPlatformView("JtWebView", 7, mapOf("url" to "https://h5.example/b", "progressColor" to "#FF0000", "userAgent" to "cabinet"))
        val web = view.findViewById<com.zenvetix.android.sandbox.ui.JtWebView>(com.zenvetix.android.sandbox.R.id.jt_wv)!!
        // The user agent starts with the sandbox's own prefix and version and ends with the
        // userAgent given at creation.
        assertTrue(web.settings.userAgentString.startsWith("Jt-android-Web 1.0.0(") && web.settings.userAgentString.endsWith(" cabinet"))
        // The page loads with a _t query parameter appended to the given URL.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://h5.example/b?_t="))
        // backPress answers false on a freshly loaded page.
        assertEquals(false, dart.call("JtWebView_7", "backPress")!!.result)

        // Gets the object registered under BRIDGE_NAME, so the test can call PageBridge.call as
        // the page script would.
        val bridge = shadowOf(web).getJavascriptInterface(com.zenvetix.android.sandbox.bridge.BridgeWebView.BRIDGE_NAME)
        val call = bridge.javaClass.methods.first { it.name == "call" }
        fun page(method: String) {
            val request = JSONObject().put("method", method).put("data", JSONObject().put("k", 1))
            // The method name doubles as the callbackId, so the reply evaluated into the page can
            // be found by that quoted id.
            call.invoke(bridge, "jtH5CallNativeApi", JSONObject().put("data", request).put("callbackId", method).toString())
            // The wait's result is not asserted, so a channel that never answers still lets the
            // test go on.
            idleUntil(2000) { shadowOf(web).lastEvaluatedJavascript.contains("\"$method\"") }
        }
        page("UserTokenChannel")
        // The Dart reply reaches the page as the callback's data.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("\"data\":\"token-9\""))
        page("ScanCodeChannel")
        page("ToastChannel")
        // Only UserTokenChannel and ScanCodeChannel reach Dart, and the page's number 1 arrives
        // there as 1.0.
        assertEquals(listOf("UserTokenChannel {k=1.0}", "ScanCodeChannel {k=1.0}"), asked)

        // After a config-change detach the plugin has no activity, so openWebView fails with -1.
        JtWebViewPlugin.instance.onDetachedFromActivityForConfigChanges()
        assertEquals("-1", dart.call("jtwebviewplugin", "openWebView", hashMapOf("url" to "https://h5.example/a"))!!.errorCode)
    }

    @Test
    fun theScanPluginSendsOneCodeUntilParseFinish() {
        val activity = startApp()
        val dart = activity.flutterEngine.dart
        assertEquals("Android 15", dart.call("scan_plugin", "getPlatformVersion")!!.result)
        // The camera will see one QR code that reads cabinet-qr.
        cameraSees(CodeFrame().code("cabinet-qr", BarcodeFormat.QR_CODE, 100, 160, 120, 120).write("app-qr"))

        val view = dart.createPlatformView("jt_scanView", 3, mapOf("scanTypeEnum" to 1))
        val events = java.util.Collections.synchronizedList(mutableListOf<Any?>())
        dart.listen("scanResult_3", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        // Fails with the method's name when a controller call is not implemented or gives no
        // answer.
        fun control(method: String, argument: Any? = null) =
            assertEquals("$method answers", true, dart.call("scanController_3", method, argument, 1000)?.implemented)
        control("fullScreen", "true")
        control("takeBitmap", "true")
        control("startScan")
        assertTrue(idleUntil { events.isNotEmpty() })
        val first = events[0] as Map<*, *>
        assertEquals("cabinet-qr", first["code"])
        // With takeBitmap on, each result carries the frame's image bytes next to the code.
        assertTrue((first["bitmap"] as ByteArray).isNotEmpty())
        // A second passes with the code still in view, yet no second result comes until
        // parseFinish.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        idleUntil(300) { false }
        assertEquals("one code until parseFinish", 1, events.size)
        control("parseFinish")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        assertTrue(idleUntil { events.size == 2 })

        control("enableTorch", "true")
        val scanFL = view.findViewById<ScanFrameLayout>(com.zenvetix.scan_plugin.R.id.scanFL)!!
        // enableTorch turns on the torch of the bound camera.
        assertTrue(scanFL.cameraXManager!!.camera!!.cameraControl.isTorchOn)
        control("cameraOverlayVisible", "false")
        assertEquals(android.view.View.GONE, scanFL.containerView!!.visibility)
        control("warnText", "请对准条码")
        val warn = view.findViewById<TextView>(com.zenvetix.scan_plugin.R.id.tvWarn)!!
        assertEquals("请对准条码", warn.text.toString())
        // The warning clears itself after about two seconds, so idling for 2100 ms goes past that
        // point.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("", warn.text.toString())
        control("stopScan")
        assertEquals(null, scanFL.cameraXManager)
        assertFalse(dart.call("scanController_3", "noSuchMethod")!!.implemented)
    }

    @Test
    fun aRecreatedActivityHostsTheNextScanView() {
        val activity = startApp()
        val plugin = activity.flutterEngine.plugins.get(ScanPlugin::class.java) as ScanPlugin
        // A second activity takes the part of the one recreated after a configuration change.
        val recreated = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(object : ActivityPluginBinding {
            override fun getActivity() = recreated
            override fun getLifecycle() = HiddenLifecycleReference(recreated.lifecycle)
        })
        // After reattaching, new scan views are made with the recreated activity as their context.
        assertSame(recreated, activity.flutterEngine.dart.createPlatformView("jt_scanView", 4, null).context)
    }
}
