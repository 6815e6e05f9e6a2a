/*
 * Applies a page theme from web params: a full-screen flag, a dark-font flag and a navigation bar
 * color picked from a fixed palette. Missing keys fall back to false, false and "#ffffff". The
 * color string is mapped to a color resource, and all three values go to JtWebActivity.setTheme.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context

import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.R
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import com.zenvetix.android.sandbox.ui.JtWebActivity

import org.json.JSONObject

@AutoService(IChannelApi::class)
internal class ThemeSettingChannel : BaseChannelApi() {

    /**
     * Only these three lowercase hex strings map to color resources; any other value falls back to
     * the white resource.
     */
    private val navigationBarColors = mapOf(
        "#ffffff" to R.color.navigation_white,
        "#000000" to R.color.navigation_black,
        "#f5f5f5" to R.color.navigation_f5f5f5
    )

    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp?>?
    ) {


        if (params != null) {


            val isFullScreen =
                if (params.has("isFullScreen")) params.getBoolean("isFullScreen") else false

            val isDarkFont =
                if (params.has("isDarkFont")) params.getBoolean("isDarkFont") else false


            val navigationBarColor =
                if (params.has("navigationBarColor"))
                    params.getString("navigationBarColor")
                else
                    "#ffffff"


            // The input is lowercased before lookup, so "#F5F5F5" finds navigation_f5f5f5, while
            // "#ff0000" yields null and becomes navigation_white below.
            val color = navigationBarColors[navigationBarColor?.toLowerCase()]

            // Any other context applies nothing but still gets a success reply.
            if (context is JtWebActivity) {
                context.setTheme(isFullScreen, isDarkFont, color ?: R.color.navigation_white)
            }


            if (handler != null) {
                handler.complete(BaseResp.success())
            }
        } else {
            if (handler != null) {
                handler.complete(BaseResp.fail("params is error"))
            }
        }
    }
}
