/*
 * Sets zoom on the bridge web view from a supportZoom flag sent by the page. Only the
 * BridgeWebView overload acts, and it always reports success when a handler is given.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context

import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi

import org.json.JSONObject

@AutoService(IChannelApi::class)
internal class WebViewSettingChannel : BaseChannelApi() {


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
        // Null params or a missing key gives false, which turns zoom support off.
        val supportZoom = params?.optBoolean("supportZoom") ?: false
        val settings = webView.settings
        settings.setSupportZoom(supportZoom)
        // Built-in zoom controls are switched on every time; whether zooming works still depends
        // on setSupportZoom above.
        settings.builtInZoomControls = true
        if (handler != null) {
            handler.complete(BaseResp.success())
        }
    }
}
