/*
 * Opens the dialer pre-filled with the "phone" param; ACTION_DIAL does not place the call itself.
 * Missing params or a missing key gives fail "params is error".
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 拨打电话
 * ```
 * params格式：
 * {
 *      // 拨打电话的号码
 *     "phone": "123456"
 * }
 * ```
 *
 */
@AutoService(IChannelApi::class)
class CallPhoneChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        if (params != null && params.has("phone")) {
            // getString also accepts a number, so {"phone": 123456} gives "123456".
            val phoneNumber = params.getString("phone")
            try {
                val url = "tel:" + phoneNumber
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse(url)
                context.startActivity(intent)
                handler?.complete(BaseResp.success())
            } catch (e: Exception) {
                handler?.complete(BaseResp.fail(e.message ?: ""))
            }
        } else {
            handler?.complete(BaseResp.fail("params is error"))
        }
    }
}
