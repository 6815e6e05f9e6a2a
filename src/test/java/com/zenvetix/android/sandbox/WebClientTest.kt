/*
 * Checks the WebViewClient and WebChromeClient that JtWebActivity installs, calling their
 * callbacks directly through the Robolectric shadow of the web view. A recording IWebLogChannel
 * passed in the config shows the order in which page start, finish and load errors reach it.
 * Scheme handling is tested both ways: non-HTTP links either open another app or toast a
 * missing-app message, and an OnWebViewClientInterceptor can claim a request. Further checks cover
 * the error page after a load failure, refusal of certificate errors and geolocation, the
 * mixed-content setting, and the picture selector opened for a file input.
 */
package com.zenvetix.android.sandbox

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebSettings
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.example.cabinet.testing.cabinetOptions
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import java.time.Duration
import com.example.cabinet.testing.idleUntil
import com.example.cabinet.testing.initSandbox
import com.zenvetix.android.sandbox.ui.JtWebActivity
import com.zenvetix.android.sandbox.ui.JtWebView
import com.zenvetix.android.sandbox.ui.OnWebViewClientInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class WebClientTest {

    private lateinit var activity: JtWebActivity
    private val webView: JtWebView get() = activity.binding.jtWv
    /**
     * The shadow keeps the client the activity set on the web view, so the callbacks can be called
     * without a real page load.
     */
    private val client get() = shadowOf(webView).webViewClient
    /**
     * Filled by the log channel in the order its callbacks arrive.
     */
    private val logged = mutableListOf<String>()

    /**
     * Each callback appends one line, so a whole sequence can be compared with a single list.
     */
    private val logChannel = object : IWebLogChannel {
        override fun shouldInterceptRequest(url: String?): String? = url?.replace("http://", "https://")
        override fun onPageStarted(url: String?) { logged += "started $url" }
        override fun onPageFinished(url: String?) { logged += "finished $url" }
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?) { logged += "console ${consoleMessage?.message()}" }
        override fun onReceivedError(url: String?, errorCode: Int?, description: String?, isMainFrame: Boolean?) {
            logged += "error $url $errorCode $description"
        }
        override fun onReceivedHttpError(statusCode: Int?, description: String?) { logged += "http $statusCode" }
    }

    private fun start() {
        // Offline downloads are off, so the page stays on its online URL, and the log channel is
        // passed in through the config.
        val app = initSandbox(SandboxConfig(terminalOptions = cabinetOptions(), isDownloadOffline = false, webLogChannel = logChannel))
        val intent = Intent(app, JtWebActivity::class.java).putExtra(JtWebActivity.URL_KEY, "https://h5.example/")
        activity = Robolectric.buildActivity(JtWebActivity::class.java, intent).setup().get()
    }

    /**
     * The String overloads of these callbacks are deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    @Test
    fun thirdPartySchemesOpenOtherAppsOrSayWhatIsMissing() {
        start()
        // tel: is handed out as ACTION_VIEW, not as the ACTION_DIAL the phone channel uses, and
        // the load is overridden.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        val dial = shadowOf(activity.application).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "tel:10086"), listOf(dial.action, dial.dataString))

        // With checkActivities on, starting an activity that nothing resolves throws, as it would
        // on a device without the app.
        shadowOf(activity.application).checkActivities(true)
        val missing = mapOf(
            "weixin://dl/scan" to "请先安装微信App，否则无法使用",
            "alipays://platformapi/startapp" to "请先安装支付宝App，否则无法使用",
            "amapuri://route/plan" to "请先安装高德地图App，否则无法使用",
            "baidumap://map/direction" to "请先安装百度地图App，否则无法使用"
        )
        for ((url, message) in missing) {
            // Each scheme is still overridden, and it shows its own missing-app toast instead of
            // loading.
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // Plain https links are left for the web view to load.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://h5.example/next"))

        // A main-frame GET request for the /claimed path, built by hand for the request overload.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://h5.example/claimed")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The interceptor is asked first, with the request overload; claiming /claimed makes the
        // client return true.
        webView.onWebViewClientInterceptor = object : OnWebViewClientInterceptor {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = request?.url?.path == "/claimed"
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, request))
    }

    @Suppress("DEPRECATION")
    @Test
    fun aLoadErrorShowsTheErrorPageAndTheLogChannelHearsThePage() {
        start()
        // The page callbacks are called directly, and each must reach the log channel in this
        // order.
        client.onPageStarted(webView, "https://h5.example/", null)
        client.onPageFinished(webView, "https://h5.example/")
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://h5.example/")
        // The error page is ERROR_URL with "false" appended. It loads later than the callback, so
        // the test polls.
        assertTrue(idleUntil { shadowOf(webView).lastLoadedUrl == JtWebView.ERROR_URL + "false" })
        assertEquals(listOf("started https://h5.example/", "finished https://h5.example/",
            "error https://h5.example/ -2 net::ERR_NAME_NOT_RESOLVED"), logged)
        // The error page asset includes a ReloadChannel call, so the page can retry through the
        // bridge.
        assertTrue(activity.assets.open("web_sandbox_error.html").bufferedReader().readText().contains("ReloadChannel"))
    }

    @Test
    fun certificateErrorsAreRefused() {
        start()
        // Robolectric builds the handler without a public constructor and records which of its
        // methods were called.
        val handler = Shadow.newInstanceOf(SslErrorHandler::class.java)
        // A null SslError is enough, since only the handler's outcome is checked.
        client.onReceivedSslError(webView, handler, null)
        assertTrue(shadowOf(handler).wasCancelCalled())
    }

    @Test
    fun pagesGetNoLocationAndNoInsecureContent() {
        start()
        var allowed: Boolean? = null
        // The prompt's callback gets allow = false, so pages are given no location.
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt("https://h5.example",
            GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        assertEquals(false, allowed)
        // Mixed content is never allowed, so http resources on an https page are blocked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
    }

    @Test
    fun aFileInputOpensThePictureSelector() {
        start()
        // A minimal request for a single image, with no capture.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        // The selector ignores a call within 800 ms of the clock's start as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Returning true means the client takes over the file callback; the picture selector's
        // activity is what gets started.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback<Array<Uri>> { }, params))
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
