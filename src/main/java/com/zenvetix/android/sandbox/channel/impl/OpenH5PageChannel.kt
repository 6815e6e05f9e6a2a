/*
 * Opens a new H5 page through the sandbox client. "url" is required, and fail "params is error" is
 * returned without it. "appId" and "requestCode" are optional and are passed as null when absent.
 * Success is reported once open returns.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 打开新的H5页面
 * ```
 * params格式：
 * {
 *      // webView加载的页面url
 *     "url":"webView加载的页面url"
 *      // module名称
 *     "appId":"demoModule"
 *      // 是否需要返回结果
 *     "requestCode":1234
 * }
 * ```
 *
 */
@AutoService(IChannelApi::class)
class OpenH5PageChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        if (params != null && params.has("url")) {
            val url = params.getString("url")
            val appId = if (params.has("appId")) {
                params.getString("appId")
            } else null
            val requestCode = if (params.has("requestCode")) {
                // getInt also accepts numeric strings, so "requestCode":"1234" yields 1234. A
                // non-numeric value throws a JSONException, which this method does not catch.
                params.getInt("requestCode")
            } else null
            JtWebSandboxClient.instance.open(context, url, appId, requestCode)
            handler?.complete(BaseResp.success())
        } else {
            handler?.complete(BaseResp.fail("params is error"))
        }
    }
}
