/*
 * Shows a short toast with a message sent from web content. The handler gets success, or a failure
 * when params or the message key is missing.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import android.widget.Toast

import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi

import org.json.JSONObject

@AutoService(IChannelApi::class)
internal class ToastChannel: BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp?>?
    ) {

        if (params != null&&params.has("message")) {
            // getString turns a non-string value such as a number into its text, so the toast
            // shows that text.
            Toast.makeText(context,params.getString("message"),Toast.LENGTH_SHORT).show()
            if (handler != null) {
                handler.complete(BaseResp.success())
            }
        }else{
            if (handler != null) {
                handler.complete(BaseResp.fail("params is error"))
            }
        }
    }
}
