/*
 * Steps the page's history back two entries, or closes the page when it cannot. Only the WebView
 * overload does this work, replacing BaseChannelApi's forwarding. The Context overload does
 * nothing, so a caller without a WebView gets no reply.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import android.util.Log
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 返回H5页面上一页
 *
 */
@AutoService(IChannelApi::class)
class GoBackChannel : BaseChannelApi() {
    override fun execute(context: Context, params: JSONObject?, handler: CompletionHandler<BaseResp>?) {

    }
    override fun execute(
        webView: BridgeWebView,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {

        // With fewer than two entries behind, the bridge runs FinishPageChannel with the same
        // handler, so that channel's reply completes this request.
        if (webView.canGoBackOrForward(-2)) {
            webView.goBackOrForward(-2)
            handler?.complete(BaseResp.success())
            Log.i("GoBackChannel", "错误页面回退2步")
        } else {
            Log.i("GoBackChannel", "错误页面关闭当前页面")
            webView.jtBridgeHandler.jtH5CallNativeApi(JSONObject().apply {
                put("method", "FinishPageChannel")
            }, handler)
        }
    }
}
