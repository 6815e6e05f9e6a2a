/*
 * A WebView subclass that hosts bridge pages and routes native–page calls through
 * `jtNativeCallH5Api` and the bridge handler. `initSetting` registers the configured bridge
 * objects and applies the settings and user agent. It also installs a chrome client for console,
 * progress, geolocation and file picking, plus a `JtWebViewClient` whose page callbacks drive the
 * progress bar, `hasLoadJs` and the error page. `callH5` and `onBack` both ask the page whether
 * `jtNativeCallH5Api` exists before calling it, and fall back when it does not. Clients set from
 * outside are passed into `mClient` rather than replacing it.
 */
package com.zenvetix.android.sandbox.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import com.zenvetix.android.sandbox.channel.JsRequest
import com.zenvetix.android.sandbox.utils.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.util.ArrayList
import org.json.JSONObject

open class JtWebView constructor(context: Context, attrs: AttributeSet?) : BridgeWebView(context, attrs) {

    /**
     * The client actually installed on the WebView. It stays null until `initSetting` runs, so a
     * `setWebViewClient` call made before then does nothing.
     */
    private var mClient: JtWebViewClient? = null

    /**
     * Gets the first chance at every file chooser request; returning true from it skips the
     * built-in picker.
     */
    var onFileChooser: OnWebFileChooser? = null

    var onWebViewClientInterceptor: OnWebViewClientInterceptor? = null

    private var progressBar: WebProgress? = null

    /**
     * Holds the result of `webViewLoadLocalJs` from the most recent page finish; `onBack` only
     * queries the page when this is true.
     */
    var hasLoadJs = false

    /**
     * Appended as the query value of the error page URL, giving for example
     * `...web_sandbox_error.html?isHomePage=true`.
     */
    var isHomePage = false

    companion object {
        const val TAG = "JtWebView"

        const val ERROR_URL = "file:///android_asset/web_sandbox_error.html?isHomePage="
    }

    /**
     * Sends an `H5ErrorChannel` request through the bridge handler first. The bundled error page
     * loads only when the reply is null or its code is not `SUCCESS`, so a handler that succeeds
     * prevents the default page.
     */
    private fun loadErrorView() {
        val request = JSONObject()
        request.put("method", "H5ErrorChannel")
        jtBridgeHandler.jtH5CallNativeApi(request, object : CompletionHandler<BaseResp> {
            override fun setProgressData(data: BaseResp?) {
            }

            override fun complete(data: BaseResp?) {
                Log.d(TAG, data.toString())
                if (data == null || data.code != IChannelApi.SUCCESS) {
                    loadUrl(ERROR_URL + isHomePage)
                }
            }

            override fun complete() {
            }
        })
    }

    /**
     * The callback always receives a string: either the page's reply or a Gson-serialized
     * `BaseResp` failure when the page has not registered `jtNativeCallH5Api`.
     */
    fun callH5(data: String, callback: (message: String) -> Unit) {
        hasJavascriptMethod("jtNativeCallH5Api") { has ->
            Log.i("JtWebSandboxClient", "js has jtNativeCallH5Api method $has")
            if (has) {
                callHandler("jtNativeCallH5Api", arrayOf(data)) { responseData ->
                    callback.invoke(responseData)
                }
            } else {
                callback.invoke(Gson().toJson(BaseResp.fail("js do not register jtNativeCallH5Api method")))
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility", "JavascriptInterface")
    override fun initSetting() {
        // Registers each object from the sandbox config's `objs` list; a null list registers
        // nothing.
        JtWebSandboxClient.instance.config.objs?.forEach {
            addJavascriptObject(it, null)
        }
        isClickable = true
        // Returning false leaves every touch to the WebView's own handling, so scrolling and taps
        // still work.
        setOnTouchListener { _, _ ->
            return@setOnTouchListener false
        }
        val settings = settings
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.pluginState = WebSettings.PluginState.ON
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        // Together with the `_t` query parameter added in `load`, this makes each load fetch fresh
        // content.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(false)
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        settings.blockNetworkImage = false
        // Pages loaded over https cannot pull in http subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.loadWithOverviewMode = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings.setSupportMultipleWindows(false)
        // `packageInfo` is null when there is no context or package manager. The builder then
        // appends `null`, giving a user agent like `Jt-android-Web null(Android +33,<model>)`.
        val packageInfo: PackageInfo? = if (context != null && context.packageManager != null) {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } else {
            null
        }
        val userAgent = StringBuilder()
            .append("Jt-android-Web ")
            .append(packageInfo?.versionName)
            .append("(Android +")
            .append(Build.VERSION.SDK_INT)
            .append(',')
            .append(Build.MODEL)
            .append(')')
            .toString()
        settings.userAgentString = userAgent

        webChromeClient = object : WebChromeClient() {

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(TAG, consoleMessage?.message() ?: "")
                JtWebSandboxClient.instance.config.webLogChannel?.onConsoleMessage(consoleMessage)
                // In debug mode, returning true tells the WebView the message was handled.
                // Otherwise the default console handling still runs.
                return JtWebSandboxClient.instance.config.isDebug
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // Denies geolocation to every origin. Because retain is false, the decision is not
                // remembered and the prompt recurs on each request.
                callback?.invoke(origin, false, false)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                Log.d(TAG, newProgress.toString())
                progressBar?.setWebProgress(newProgress)
                // The bar is hidden from 85 onward instead of waiting for 100; `onPageStarted`
                // makes it visible again.
                if (newProgress >= 85) {
                    progressBar?.visibility = GONE
                }
            }

            // This always returns true, so `filePathCallback` must receive exactly one value per
            // request, or the WebView will not open the chooser again. Capture requests open the
            // camera for an image; all other requests open the image gallery with the Glide
            // engine.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                if (onFileChooser != null && onFileChooser!!.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                    return true
                }
                if (fileChooserParams?.isCaptureEnabled == true) {
                    PictureSelector.create(context)
                        .openCamera(SelectMimeType.ofImage())
                        .setRequestedOrientation(1)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                if (result != null) {
                                    // Each selected item's path is parsed into a `Uri`, keeping
                                    // the order of the selection.
                                    filePathCallback?.onReceiveValue(Array(result.size) { i ->
                                        Uri.parse(
                                            result[i].path
                                        )
                                    })
                                } else {
                                    // A null result still sends null, which closes the pending
                                    // request so the page can choose again.
                                    filePathCallback?.onReceiveValue(null)
                                }
                            }

                            override fun onCancel() {
                                // Cancelling also sends null for the same reason.
                                filePathCallback?.onReceiveValue(null)
                            }
                        })
                } else {
                    PictureSelector.create(context)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                if (result != null) {
                                    filePathCallback?.onReceiveValue(Array(result.size) { i ->
                                        Uri.parse(
                                            result[i].path
                                        )
                                    })
                                } else {
                                    filePathCallback?.onReceiveValue(null)
                                }
                            }

                            override fun onCancel() {
                                filePathCallback?.onReceiveValue(null)
                            }
                        })
                }
                return true
            }
        }
        // Page start shows the progress bar, page finish records whether the local JS loaded, and
        // a load error goes through `loadErrorView`.
        mClient = JtWebViewClient(object : OnLoadPageListener {
            override fun onPageFinished() {
                hasLoadJs = webViewLoadLocalJs()
            }

            override fun onPageStarted() {
                progressBar?.visibility = VISIBLE
            }

            override fun onPageLoadError(errCode: Int?, description: String?) {
                loadErrorView()
            }
        })
        // Calls `super` because this class's own `setWebViewClient` override only forwards to
        // `mClient`.
        super.setWebViewClient(mClient!!)
        // This is a static WebView setting, so it applies to every WebView in the process, not
        // just this one.
        setWebContentsDebuggingEnabled(JtWebSandboxClient.instance.config.isDebug)
    }

    /**
     * The callback receives true when the back press was consumed. Example: if `hasLoadJs` is
     * false and there is no history, it receives false so the caller can close the screen. When
     * the page has `jtNativeCallH5Api`, a back request goes to the page and true is reported
     * without waiting for a reply.
     */
    fun onBack(callback: (handled: Boolean) -> Unit) {
        Log.i("JtWebSandboxClient", "js has load $hasLoadJs")
        if (!hasLoadJs) {
            if (canGoBack()) {
                goBack()
                callback.invoke(true)
            } else {
                callback.invoke(false)
            }
        } else {
            hasJavascriptMethod("jtNativeCallH5Api") { has ->
                Log.i("JtWebSandboxClient", "js has jtNativeCallH5Api method $has")
                if (has) {
                    callHandler("jtNativeCallH5Api", arrayOf(JsRequest.backChannel()))
                    callback.invoke(true)
                } else {
                    if (canGoBack()) {
                        goBack()
                        callback.invoke(true)
                    } else {
                        callback.invoke(false)
                    }
                }
            }
        }
    }

    fun setProgressBar(progressBar: WebProgress) {
        this.progressBar = progressBar
    }

    fun setUserAgent(userAgentString: String) {
        settings.userAgentString = userAgentString
    }

    /**
     * Outside clients are handed to `mClient` so the sandbox's page listener stays installed.
     */
    override fun setWebViewClient(client: WebViewClient) {
        mClient?.setWebViewClient(client)
    }

    fun load(url: String, extra: String? = null) {
        val realUrl = JtWebSandboxClient.instance.handleUrl(context, url, extra)
        Log.i("JtWebSandboxClient", "url is $realUrl")
        // Timestamp parameter keeps the page from being served from cache
        val newUrl = if (realUrl.contains("?")) "$realUrl&_t=${System.currentTimeMillis()}" else "$realUrl?_t=${System.currentTimeMillis()}"
        loadUrl(newUrl)
    }
}
