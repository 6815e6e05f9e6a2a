/*
 * Drives the web bridge of JtWebActivity from both ends under Robolectric. Each test starts the
 * activity on a fixed URL and then acts as the page: it invokes, through reflection, the Java
 * object registered under BridgeWebView.BRIDGE_NAME. It reads the native side's answers from the
 * last JavaScript the shadowed web view evaluated. h5 wraps a jtH5CallNativeApi request in the
 * envelope the bridge expects and unwraps the callback script, so each channel's code, message and
 * data can be checked. Native-to-page calls are answered by feeding returnValue the call ids seen
 * in the evaluated script, in the order those calls went out.
 */
package com.zenvetix.android.sandbox

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import com.example.cabinet.testing.cabinetOptions
import com.example.cabinet.testing.idleUntil
import com.example.cabinet.testing.initSandbox
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.DefaultChannelApiInterceptor
import com.zenvetix.android.sandbox.channel.IChannelApiInterceptor
import com.zenvetix.android.sandbox.ui.JtWebActivity
import com.zenvetix.android.sandbox.ui.JtWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    /**
     * Only start assigns this, so every test must call start before it touches webView or the
     * shadowed client.
     */
    private lateinit var activity: JtWebActivity
    /**
     * A getter rather than a stored value, so it always reads the web view of the activity from
     * the latest start.
     */
    private val webView: JtWebView get() = activity.binding.jtWv
    private val evaluated = mutableListOf<String>()

    /**
     * Tests pass their own config when they need an interceptor or extra APIs. The activity is
     * carried through Robolectric's setup (create, start, resume, visible) before this returns, so
     * its web view exists and has loaded the URL.
     */
    private fun start(config: SandboxConfig = SandboxConfig(terminalOptions = cabinetOptions(), isDownloadOffline = false)) {
        val app = initSandbox(config)
        val intent = Intent(app, JtWebActivity::class.java).putExtra(JtWebActivity.URL_KEY, "https://h5.example/")
        activity = Robolectric.buildActivity(JtWebActivity::class.java, intent).setup().get()
    }

    /** The page side of the bridge, as the page script would use it. */
    private fun page(method: String, vararg args: Any?): Any? {
        // The page side only knows the bridge name, so the object is fetched by that name, just as
        // the page script reaches it.
        val bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.BRIDGE_NAME)
        // Methods are matched by name only, so the first overload with that name is used and the
        // arguments must fit its parameters.
        return bridge.javaClass.methods.first { it.name == method }.invoke(bridge, *args)
    }

    /** Calls jtH5CallNativeApi from the page and returns the answer its callback got. */
    private fun h5(method: String, data: JSONObject? = null): JSONObject {
        // "data" is added only when given, so a call without data sends just the method name; the
        // phone channel test relies on this to get its parameter error.
        val request = JSONObject().put("method", method).apply { data?.let { put("data", it) } }
        // The callback id is "cb-" plus the method name, which tells one channel's answer apart
        // from earlier ones in the same test; two calls to the same method would share an id.
        page("call", "jtH5CallNativeApi", JSONObject().put("data", request).put("callbackId", "cb-$method").toString())
        // Native code answers by evaluating a call to window._jtbridgeCallback with the callback
        // id, the JSON answer and true; the leading guard skips the call when the page defines no
        // callback.
        val prefix = "window._jtbridgeCallback && window._jtbridgeCallback(\"cb-$method\", "
        // Channels may answer later than the call, so the test polls for up to 2000 ms and then
        // checks, rather than assumes, that the awaited script arrived.
        idleUntil(2000) { shadowOf(webView).lastEvaluatedJavascript?.startsWith(prefix) == true }
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script itself is the failure message, so a malformed answer is shown in full in the
        // report.
        assertTrue(script, script.startsWith(prefix) && script.endsWith(", true);"))
        // Removing the fixed prefix and the ", true);" ending leaves only the JSON answer, for
        // example {"code":0,...}.
        return JSONObject(script.removePrefix(prefix).removeSuffix(", true);"))
    }

    @Test
    fun builtInChannelsAnswerThroughTheBridge() {
        start()
        // The app info channel puts its fields under "data"; platform reads "android".
        assertEquals("android", h5("AppInfoChannel").getJSONObject("data").getString("platform"))

        // Code 0 means success. The phone channel starts an ACTION_DIAL intent with a tel: URI,
        // which opens the dialer instead of placing the call.
        assertEquals(0, h5("CallPhoneChannel", JSONObject().put("phone", "10086")).getInt("code"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:10086"), listOf(dial.action, dial.dataString))
        // With no data at all, the same channel answers with this parameter error.
        assertEquals("params is error", h5("CallPhoneChannel").getString("message"))

        assertEquals(0, h5("CopyTextChannel", JSONObject().put("text", "copied")).getInt("code"))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copied", clipboard.primaryClip!!.getItemAt(0).text)

        // The H5 error channel answers with -1.
        assertEquals(-1, h5("H5ErrorChannel").getInt("code"))
        assertEquals(0, h5("H5LogChannel", JSONObject().put("log", "from page")).getInt("code"))
        // The built-in permission channel only answers that it must be replaced by a custom one.
        assertEquals("you must diy your RequestPermissionChannel", h5("RequestPermissionChannel").getString("message"))
        assertEquals(0, h5("ThemeSettingChannel", JSONObject().put("navigationBarColor", "#F5F5F5")).getInt("code"))
        assertEquals(0, h5("WebViewSettingChannel", JSONObject().put("supportZoom", true)).getInt("code"))
        // The setting channel applies supportZoom to the live settings of this web view.
        assertTrue(webView.settings.supportZoom())

        assertEquals(0, h5("ToastChannel", JSONObject().put("message", "hello")).getInt("code"))
        assertEquals("hello", ShadowToast.getTextOfLatestToast())

        assertEquals(0, h5("PageOrientationSettingChannel", JSONObject().put("isVertical", false)).getInt("code"))
        // isVertical false requests landscape orientation on the hosting activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        assertEquals(0, h5("OpenH5PageChannel", JSONObject().put("url", "https://h5.example/next")).getInt("code"))
        // Opening an H5 page starts another activity that carries the new URL under URL_KEY.
        assertEquals("https://h5.example/next", shadowOf(activity).nextStartedActivity.getStringExtra(JtWebActivity.URL_KEY))

        assertEquals(0, h5("ReloadChannel").getInt("code"))
        // An unknown channel name still gets an answer, so the page callback fires even for names
        // the native side lacks.
        assertEquals("native not find channel", h5("NoSuchChannel").getString("message"))
        assertFalse(activity.isFinishing)
        assertEquals(0, h5("GoBackChannel").getInt("code"))
        // isFinishing is checked before the call, which shows that GoBack with no web history is
        // what finishes the activity.
        assertTrue("no history, so the page closes", activity.isFinishing)
    }

    /**
     * Checks lookup order: the interceptor's mustImplProcess, then APIs given in the config, then
     * the built-in channels.
     */
    @Test
    fun anInterceptorComesFirstThenConfiguredApisThenTheBuiltInOnes() {
        val seen = mutableListOf<String>()
        // Returning true marks the request as handled here. seen records each call, so the test
        // can show that mustImplProcess ran once, for the user token request.
        val interceptor = object : DefaultChannelApiInterceptor() {
            override fun mustImplProcess(context: Context, channel: String?, params: JSONObject?, requestId: String?,
                                         result: CompletionHandler<BaseResp>?): Boolean {
                // params is the request's "data" object, so scope reads "all" for the token
                // request below.
                seen += "must $channel ${params?.optString("scope")}"
                result?.complete(BaseResp.success("token-1"))
                return true
            }
        }
        // Registered under AppInfoChannel in the config, so it answers in place of the built-in
        // app info channel.
        val custom = object : BaseChannelApi() {
            override fun execute(context: Context, msgObj: JSONObject?, callback: CompletionHandler<BaseResp>?) {
                callback?.complete(BaseResp.success("custom"))
            }
        }
        // Unlike start's default, no terminalOptions are passed here.
        start(SandboxConfig(isDownloadOffline = false, nativeApiInterceptor = interceptor, nativeApis = mapOf("AppInfoChannel" to custom)))
        assertEquals("token-1", h5("UserTokenChannel", JSONObject().put("scope", "all")).getString("data"))
        assertEquals(listOf("must UserTokenChannel all"), seen)
        assertEquals("custom", h5("AppInfoChannel").getString("data"))
        // A name that is neither configured nor built in still gets the not-found answer while an
        // interceptor is installed.
        assertEquals("native not find channel", h5("OpenNativePageChannel2").getString("message"))
        // Built-in channels that are not overridden keep working next to the custom ones.
        assertEquals(0, h5("ToastChannel", JSONObject().put("message", "m")).getInt("code"))
    }

    @Test
    fun nativeCallsThePageAndGetsItsReply() {
        start()
        var reply: String? = null
        // callH5 first asks the page, as call id 0, whether jtNativeCallH5Api is registered, and
        // holds the payload until the page answers.
        webView.callH5("""{"method":"refresh"}""") { reply = it }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("_jtbridgeCallHandler(0, \"_hasJavascriptMethod\", [\"jtNativeCallH5Api\"])"))
        // The page answers "true" for id 0. Only then is call id 1 sent, with the payload as its
        // single JSON-string argument.
        page("returnValue", 0, "true")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("_jtbridgeCallHandler(1, \"jtNativeCallH5Api\", [\"{\\\"method\\\":\\\"refresh\\\"}\"])"))
        // The page's reply to id 1 reaches the callback as the same string.
        page("returnValue", 1, "{\"code\":0}")
        assertEquals("{\"code\":0}", reply)

        // Call ids keep counting across callH5 calls, so the next existence check is id 2. A
        // "false" answer makes callH5 reply with an error JSON instead of sending the payload.
        webView.callH5("x") { reply = it }
        page("returnValue", 2, "false")
        assertEquals("js do not register jtNativeCallH5Api method", JSONObject(reply!!).getString("message"))
    }

    @Test
    fun backGoesToThePageOnceItsBridgeIsLoaded() {
        start()
        var handled: Boolean? = null
        // Before the bridge script is injected, onBack answers false at once, which leaves back
        // handling to the host.
        webView.onBack { handled = it }
        assertEquals(false, handled)

        // onPageFinished injects the bridge script that defines window.jtH5CallNativeApi, and
        // hasLoadJs turns true.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://h5.example/")
        assertTrue(webView.hasLoadJs)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.jtH5CallNativeApi"))
        handled = null
        // With the script loaded, onBack asks the page (call id 0) and waits for its answer. After
        // "true" it reports the back as handled and sends a BackChannel call to the page.
        webView.onBack { handled = it }
        page("returnValue", 0, "true")
        assertEquals(true, handled)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("BackChannel"))
    }

    @Test
    fun aPageCallToAnUnknownOrSyncMethodAnswersAtOnce() {
        start()
        // An unknown method is answered at once, as the return value of call, with code -1; no
        // callback is involved.
        assertEquals(-1, JSONObject(page("call", "nope", "{}") as String).getInt("code"))
        // An object added under a namespace is reached as "namespace.method". The request's "data"
        // value (5) is passed as the argument, and the return value comes back under "data".
        webView.addJavascriptObject(object {
            @android.webkit.JavascriptInterface
            fun echo(data: Any?): String = "echo $data"
        }, "demo")
        assertEquals("echo 5", JSONObject(page("call", "demo.echo", "{\"data\":5}") as String).getString("data"))
    }
}
