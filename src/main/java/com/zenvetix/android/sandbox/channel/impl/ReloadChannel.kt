/*
 * Handles the call on the bridge web view by stepping back one history entry when one exists. Only
 * the BridgeWebView overload does any work, and it reports success whether or not a step back
 * happened.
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

@AutoService(IChannelApi::class)
internal class ReloadChannel : BaseChannelApi() {

    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp?>?
    ) {

    }

    override fun execute(
        webView: BridgeWebView,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        // With an empty back history nothing is navigated and only a log line is written.
        if (webView.canGoBack()) {
            webView.goBack()
            Log.i("ReloadChannel", "回退1次，代表上次加载失败的页面")
        } else {
            Log.i("ReloadChannel", "回退不了")
        }

        if (handler != null) {
            handler.complete(BaseResp.success())
        }
    }
}
