/*
 * Closes the hosting screen. The activity is finished only when the given context is an Activity,
 * and success is reported in every case, even when nothing was closed.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.app.Activity
import android.content.Context
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 关闭H5页面
 *
 */
@AutoService(IChannelApi::class)
class FinishPageChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        // Any other Context, such as an application context, skips the finish.
        if(context is Activity) {
            context.finish()
        }
        handler?.complete(BaseResp.success())
    }
}
