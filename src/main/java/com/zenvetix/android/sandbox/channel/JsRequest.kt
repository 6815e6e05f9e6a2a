/*
 * Request sent toward the page. backChannel yields the JSON {"method":"BackChannel"}, because Gson
 * drops the null data by default.
 */
package com.zenvetix.android.sandbox.channel

import com.google.gson.Gson

/**
 * 请求js的数据
 *
 */
data class JsRequest(
    val method: String,
    val data: Any? = null
) {
    companion object {
        private const val BACK_CHANNEL = "BackChannel"

        fun backChannel(): String = Gson().toJson(JsRequest(BACK_CHANNEL))
    }
}
