package com.zenvetix.android.sandbox.channel

import android.content.Context
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import org.json.JSONObject

/**
 * H5调用Native方法拦截器
 *
 */
interface IChannelApiInterceptor {

    /**
     * 处理
     * @param webView             原生与js通信的webView
     * @param channel             js对原生方法的唯一标识，驼峰命名
     * @param params              js对原生方法，传递的参数
     * @param requestId           js对原生方法的请求唯一标识，用于原生执行耗时方法，回调给js使用
     * @param result              native处理返回的结果
     * @return 是否拦截
     */
    fun process(
        webView: BridgeWebView,
        channel: String?,
        params: JSONObject?,
        requestId: String?,
        result: CompletionHandler<BaseResp>?
    ): Boolean {
        // Implementers only need the Context overload, because this default hands it the WebView's
        // context. The return value says whether the call was intercepted.
        return process(webView.context, channel, params, requestId, result)
    }

    /**
     * 处理
     * @param context              上下文
     * @param channel             js对原生方法的唯一标识，驼峰命名
     * @param params              js对原生方法，传递的参数
     * @param requestId           js对原生方法的请求唯一标识，用于原生执行耗时方法，回调给js使用
     * @param result              native处理返回的结果
     * @return 是否拦截
     */
    fun process(
        context: Context,
        channel: String?,
        params: JSONObject?,
        requestId: String?,
        result: CompletionHandler<BaseResp>?
    ): Boolean

}
