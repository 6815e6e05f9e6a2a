/*
 * Channel for the error page. It ignores its params and always completes the handler with fail,
 * using the default message "fail" and no data.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 错误页面触发的方法
 *
 */
@AutoService(IChannelApi::class)
class H5ErrorChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        handler?.complete(BaseResp.fail())
    }
}
