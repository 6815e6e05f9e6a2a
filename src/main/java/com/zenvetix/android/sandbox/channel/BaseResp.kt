/*
 * Holds the uniform result of a channel call: a code, a message and optional data. success and
 * fail take the code from IChannelApi constants, with the default messages "success" and "fail".
 */
package com.zenvetix.android.sandbox.channel

import com.google.gson.Gson

data class BaseResp(
    val code: Int,
    val message: String = "",
    val data: Any? = null,
) {
    override fun toString(): String = Gson().toJson(this)

    companion object {
        // toString serializes the whole response, data included, to JSON.
        fun success(data: Any? = null) = BaseResp(IChannelApi.SUCCESS, "success", data)

        fun fail(message: String = "fail", data: Any? = null) = BaseResp(IChannelApi.FAIL, message, data)
    }
}
