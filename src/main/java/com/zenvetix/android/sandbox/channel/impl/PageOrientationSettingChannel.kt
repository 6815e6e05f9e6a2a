/*
 * Lets web content switch the host activity's orientation: isVertical true requests unspecified
 * orientation and false forces landscape. The class is registered as an IChannelApi service
 * through AutoService, and a non-null handler always gets exactly one reply.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo

import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi

import org.json.JSONObject

@AutoService(IChannelApi::class)
internal class PageOrientationSettingChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp?>?
    ) {
        // Orientation can only be requested on an Activity, so any other context fails here and
        // returns before the success reply.
        if (context !is Activity) {
            if (handler != null) {
                handler.complete(BaseResp.fail("context not is Activity"))
            }
            return
        }
        // With no params or no isVertical key the orientation stays as it was, yet the call still
        // reports success.
        if (params != null && params.has("isVertical")) {
            val isVertical = params.optBoolean("isVertical")
            val act: Activity = context as Activity
            if (isVertical) {
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        if (handler != null) {
            handler.complete(BaseResp.success())
        }
    }
}
