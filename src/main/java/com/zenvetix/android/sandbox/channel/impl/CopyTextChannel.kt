/*
 * Puts the "text" param on the system clipboard as plain text with no label. It replies fail
 * "params is error" when params or the key is missing.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 复制文本
 * ```
 * params格式：
 * ```
 * {
 *      // 复制的文本
 *     "text": "复制的文本"
 * }
 * ```
 *
 */
@AutoService(IChannelApi::class)
class CopyTextChannel : BaseChannelApi() {
    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        if (params != null && params.has("text")) {
            // getString converts non-string values, so true becomes "true".
            val text = params.getString("text")
            // The cast is nullable: if the clipboard service is absent, nothing is copied, yet the
            // next step still reports success.
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            clipboard?.setPrimaryClip(ClipData.newPlainText(null, text))
            handler?.complete(BaseResp.success())
        } else {
            handler?.complete(BaseResp.fail("params is error"))
        }
    }
}
