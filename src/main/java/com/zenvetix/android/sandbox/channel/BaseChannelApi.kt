/*
 * Base for bridge channels: the channel name is the class's simple name, such as
 * "CopyTextChannel", and a WebView call is forwarded to the Context-based execute with the
 * WebView's context.
 */
package com.zenvetix.android.sandbox.channel

import android.content.Context
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import org.json.JSONObject

abstract class BaseChannelApi : IChannelApi {

    override fun channel(): String {
        return javaClass.simpleName
    }

    override fun execute(
        webView: BridgeWebView,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        execute(webView.context, params, handler)
    }
}
