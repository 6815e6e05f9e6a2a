/*
 * Receives native API calls from page JavaScript and runs them on the main thread. The constructor
 * fills a registry of IChannelApi implementations found through ServiceLoader, keyed by channel().
 * Each call is first offered to the configured interceptor, then sent to a matching configured
 * nativeApis entry, and only then to the registry. Every outcome, including errors, is reported
 * through the callback.
 */
package com.zenvetix.android.sandbox.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject
import java.util.ServiceLoader

open class JtBridgeHandler(
    private val bridgeWebView: BridgeWebView
) {
    val context: Context = bridgeWebView.context
    private val apis: MutableMap<String, IChannelApi> = mutableMapOf()
    val handler: Handler

    init {
        val loader = ServiceLoader.load(IChannelApi::class.java)
        loader.toList().forEach {
            Log.i("JtBridgeHandler", "注册：${it.channel()}")
            // If two implementations return the same channel, the later one replaces the earlier.
            apis[it.channel()] = it
        }

        handler = Handler(Looper.getMainLooper())
    }

    /**
     *H5调用Native api
     * @param bean Any?
     * @param callback CompletionHandler<BaseResp>?
     */
    @JavascriptInterface
    fun jtH5CallNativeApi(bean: Any?, callback: CompletionHandler<BaseResp>?) {
        if (bean == null) {
            callback?.complete(BaseResp.fail("params is error"))
            return
        }

        // WebView calls JavascriptInterface methods off the main thread, so dispatch is posted to
        // the main looper.
        handler.post {
            try {
                // A bean that is not a JSONObject, or one without a method key, throws here; the
                // catch below turns it into a failure response.
                val json = bean as JSONObject
                val method = json.getString("method")

                val data = if (json.has("data")) json.getJSONObject("data") else null
                // 支持拦截器优先处理
                if ((JtWebSandboxClient.instance.config.nativeApiInterceptor?.process(
                        context,
                        method,
                        data,
                        json.toString(),
                        callback
                    ) == true)
                ) {
                    // A true result means the interceptor has handled the call, so no API lookup
                    // happens.
                    return@post
                }

                val api = JtWebSandboxClient.instance.config.nativeApis?.get(method)
                    ?: apis[method]
                // 支持先扩展的注册优先调用
                if (api != null) {
                    api.execute(bridgeWebView, data, callback)
                } else {
                    Log.i("JtBridgeHandler", "native not find channel")
                    callback?.complete(BaseResp.fail("native not find channel"))
                }

            } catch (ex: Throwable) {
                ex.printStackTrace()
                // A null exception message becomes an empty failure text.
                callback?.complete(BaseResp.fail(ex.message ?: ""))
            }
        }
    }
}
