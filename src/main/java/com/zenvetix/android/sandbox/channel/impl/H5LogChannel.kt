/*
 * Writes a page-supplied message through JTLog at info level. Params must hold "log", or fail
 * "params is error" is returned; "tag" is optional.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import com.google.auto.service.AutoService
import com.zenvetix.android.log.JTLog
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 调用JTLog打印
 * ```
 * params格式：
 * ```
 * {
 *      // 打印的日志
 *     "log": "log"
 *     "tag":"H5Log"
 * }
 * ```
 *
 */
@AutoService(IChannelApi::class)
class H5LogChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        if (params != null && params.has("log")) {
            val log = params.getString("log")
            // Without a "tag" key the tag falls back to "H5Log", so {"log":"hi"} logs "hi" under
            // H5Log.
            val tag = if (params.has("tag")) {
                params.getString("tag")
            } else {
                "H5Log"
            }
            JTLog.i(tag, log)
            // Success is reported as soon as JTLog.i returns.
            handler?.complete(BaseResp.success())
        } else {
            handler?.complete(BaseResp.fail("params is error"))
        }
    }
}
