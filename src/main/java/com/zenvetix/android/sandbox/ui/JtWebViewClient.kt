/*
 * Wraps an optional delegate WebViewClient and adds its own handling around the WebView callbacks
 * it forwards. In the forwarding overrides, a delegate set through setWebViewClient handles the
 * call, and when there is none the default WebViewClient behaviour runs. Page start, finish and
 * error events are also reported to the optional OnLoadPageListener and to the sandbox config's
 * webLogChannel. Without a delegate, SSL errors are cancelled and the string-based URL override
 * opens certain app schemes through an ACTION_VIEW intent instead of loading them.
 */
package com.zenvetix.android.sandbox.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.zenvetix.android.sandbox.JtWebSandboxClient

class JtWebViewClient(private val listener: OnLoadPageListener?) : WebViewClient() {
    /**
     * When non-null, this delegate takes over the forwarding callbacks. Setting it back to null
     * through setWebViewClient restores the built-in handling.
     */
    private var mClient: WebViewClient? = null

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        if (mClient != null) {
            mClient?.doUpdateVisitedHistory(view, url, isReload)
        } else {
            super.doUpdateVisitedHistory(view, url, isReload)
        }
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        if (mClient != null) {
            mClient?.onFormResubmission(view, dontResend, resend)
        } else {
            super.onFormResubmission(view, dontResend, resend)
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        if (mClient != null) {
            mClient?.onLoadResource(view, url)
        } else {
            super.onLoadResource(view, url)
        }
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        if (mClient != null) {
            mClient?.onPageCommitVisible(view, url)
        } else {
            super.onPageCommitVisible(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (mClient != null) {
            mClient?.onPageFinished(view, url)
        } else {
            super.onPageFinished(view, url)
        }
        // The listener and the log channel are notified after the delegate or the default has
        // returned, whether or not a delegate is set.
        listener?.onPageFinished()
        JtWebSandboxClient.instance.config.webLogChannel?.onPageFinished(url)

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (mClient != null) {
            mClient?.onPageStarted(view, url, favicon)
        } else {
            super.onPageStarted(view, url, favicon)
        }
        listener?.onPageStarted()
        // The raw URL is passed on, and it may be null.
        JtWebSandboxClient.instance.config.webLogChannel?.onPageStarted(url)
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        if (mClient != null) {
            mClient?.onReceivedClientCertRequest(view, request)
        } else {
            super.onReceivedClientCertRequest(view, request)
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (mClient != null) {
            mClient?.onReceivedError(view, errorCode, description, failingUrl)
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
        // This runs on both the delegate and the default path, so the listener sees every call to
        // this error callback.
        listener?.onPageLoadError(errorCode, failingUrl)
        JtWebSandboxClient.instance.config.webLogChannel?.onReceivedError(failingUrl,errorCode,description,null)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        if (mClient != null) {
            mClient?.onReceivedHttpAuthRequest(view, handler, host, realm)
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (mClient != null) {
            mClient?.onReceivedHttpError(view, request, errorResponse)
        } else {
            super.onReceivedHttpError(view, request, errorResponse)
        }
        // The status code and URL stay null when the response or request is null, and they are
        // passed to the log channel as they are.
        JtWebSandboxClient.instance.config.webLogChannel?.onReceivedHttpError(errorResponse?.statusCode,request?.url?.toString())
    }

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        if (mClient != null) {
            mClient?.onReceivedLoginRequest(view, realm, account, args)
        } else {
            super.onReceivedLoginRequest(view, realm, account, args)
        }
    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // A delegate decides the SSL outcome itself, and this class neither cancels nor proceeds
        // on its behalf.
        if (mClient != null) {
            mClient?.onReceivedSslError(view, handler, error)
        } else {
            //默认拒绝证书校验失败的页面
            handler?.cancel()
        }
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // The delegate is consulted only from API 26. Below that level, or with no delegate, the
        // default result is returned. If the delegate reference turns null at the call, the elvis
        // operator yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mClient != null) {
                return mClient?.onRenderProcessGone(view, detail) ?: false
            }
        }
        return super.onRenderProcessGone(view, detail)
    }

    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?) {
        // Delegation needs API 27, and below that level the default handling always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (mClient != null) {
                mClient?.onSafeBrowsingHit(view, request, threatType, callback)
            } else {
                super.onSafeBrowsingHit(view, request, threatType, callback)
            }
        } else {
            super.onSafeBrowsingHit(view, request, threatType, callback)
        }
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        if (mClient != null) {
            mClient?.onScaleChanged(view, oldScale, newScale)
        } else {
            super.onScaleChanged(view, oldScale, newScale)
        }
    }

    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        if (mClient != null) {
            mClient?.onTooManyRedirects(view, cancelMsg, continueMsg)
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg)
        }
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        if (mClient != null) {
            mClient?.onUnhandledKeyEvent(view, event)
        } else {
            super.onUnhandledKeyEvent(view, event)
        }
    }

    /**
     * Each override reads mClient on every call, so a new delegate set after the client is
     * attached takes effect from the next callback.
     */
    fun setWebViewClient(client: WebViewClient?) {
        this.mClient = client
    }

    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (mClient != null) {
            // With a delegate, its response is returned and the log channel is not consulted.
            return mClient?.shouldInterceptRequest(view, url)
        } else {
            //扩展WebView监听回调能力,用于配置日志记录请求
            val newUrl = JtWebSandboxClient.instance.config.webLogChannel?.shouldInterceptRequest(url)
            // The log channel may return a replacement URL. When it returns null, or no channel is
            // configured, the original URL is passed to the default handling.
            return super.shouldInterceptRequest(view, newUrl ?: url)
        }

    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
        if (mClient != null) {
            return mClient!!.shouldOverrideKeyEvent(view, event)
        } else {
            return super.shouldOverrideKeyEvent(view, event)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // This is logged on every call, with or without a delegate.
        Log.i("JtWebView", "shouldOverrideUrlLoading1:" + url)
        if (mClient != null) {
            return if (mClient != null) {
                mClient!!.shouldOverrideUrlLoading(view, url)
            } else {
                false
            }
        } else {
            //拦截跳转第三方应用的链接
            val errorMsg: String?
            var jumpToThirdApp = false

            // The prefixes are checked in order. A null URL matches none of them, so it reaches
            // the else branch and then the default handling.
            when {
                url?.startsWith("amapuri://") == true -> {
                    jumpToThirdApp = true
                    errorMsg = "请先安装高德地图App，否则无法使用"
                }
                url?.startsWith("baidumap://") == true -> {
                    jumpToThirdApp = true
                    errorMsg = "请先安装百度地图App，否则无法使用"
                }
                // Dial links set no message, so a failed launch shows no toast.
                url?.startsWith("tel:") == true -> {
                    jumpToThirdApp = true
                    errorMsg = null
                }
                url?.startsWith("weixin://") == true -> {
                    jumpToThirdApp = true
                    errorMsg = "请先安装微信App，否则无法使用"
                }

                url?.startsWith("alipays") == true || url?.startsWith("alipay://") == true -> {
                    jumpToThirdApp = true
                    errorMsg = "请先安装支付宝App，否则无法使用"
                }

                else -> {
                    jumpToThirdApp = false
                    errorMsg = null
                }
            }
            // For example, "tel:123" builds an ACTION_VIEW intent for that URI and starts it from
            // the WebView's context. True is returned even when the launch throws, so the WebView
            // never tries to load the scheme itself.
            if (jumpToThirdApp) {
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    view?.context?.startActivity(intent)
                } catch (e: Throwable) { //没安装对应的第三方应用
                    // Any Throwable from parsing the URI or starting the activity lands here. A
                    // toast is shown only when a message was set and the view has a context.
                    if (!errorMsg.isNullOrEmpty() && view?.context != null) {
                        Toast.makeText(view?.context, errorMsg, Toast.LENGTH_SHORT).show()
                    }
                }
                return true
            }

            return super.shouldOverrideUrlLoading(view, url)

        }
    }

    /**
     * With a delegate, the listener gets the error code and URL after the delegate has run.
     * Without one, only the default runs and the listener is not called.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (mClient != null) {
            mClient?.onReceivedError(view, request, error)
            listener?.onPageLoadError(error?.errorCode, request?.url.toString())
        } else {
            super.onReceivedError(view, request, error)
        }
        // The log channel receives only the path of the request URL, together with the error code,
        // the description text and whether the request was for the main frame.
        JtWebSandboxClient.instance.config.webLogChannel?.onReceivedError(request?.url?.path,error?.errorCode,error?.description?.toString(),request?.isForMainFrame)
    }

    /**
     * This overload does not look at mClient. It first asks the JtWebView's interceptor, if one
     * exists, and returns true when the interceptor claims the request. Otherwise it falls back to
     * the default result.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (view is JtWebView) {
            if (view.onWebViewClientInterceptor != null && view.onWebViewClientInterceptor?.shouldOverrideUrlLoading(view, request)!!) return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
