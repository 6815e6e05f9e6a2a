/*
 * Registered as an IChannelApi service through AutoService, this channel grants nothing itself:
 * every call with a handler completes with a failure response whose message asks for a custom
 * implementation.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context

import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi

import org.json.JSONObject

@AutoService(IChannelApi::class)
internal class RequestPermissionChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp?>?
    ) {
        if (handler != null) {
            handler.complete(BaseResp.fail("you must diy your RequestPermissionChannel"))
        }
    }
}
