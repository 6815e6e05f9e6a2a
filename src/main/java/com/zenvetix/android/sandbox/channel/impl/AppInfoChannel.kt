/*
 * Answers the page with device and app details. The map is built once per channel instance, on the
 * first execute. It is built from the sandbox client's context, not the caller's, and the same map
 * is returned on every later call.
 */
package com.zenvetix.android.sandbox.channel.impl

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.google.auto.service.AutoService
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseChannelApi
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.IChannelApi
import org.json.JSONObject

/**
 * 获取App信息
 *
 */
@AutoService(IChannelApi::class)
class AppInfoChannel : BaseChannelApi() {
    private val appInfo by lazy {
        JtWebSandboxClient.instance.context.let {
            val pm = it.packageManager
            var packageInfo: PackageInfo? = null
            // If the package lookup throws, the stack trace is printed and both version fields
            // stay null in the map; the call does not fail.
            try {
                packageInfo = pm.getPackageInfo(it.packageName, 0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            hashMapOf<String, Any?>(
                "platform" to "android",
                "device_model" to Build.MODEL,
                "device_brand" to Build.BRAND,
                "system_version" to Build.VERSION.SDK_INT,
                "app_version_name" to packageInfo?.versionName,
                "app_version_code" to packageInfo?.versionCode
            )
        }
    }

    override fun execute(
        context: Context,
        params: JSONObject?,
        handler: CompletionHandler<BaseResp>?
    ) {
        handler?.complete(BaseResp.success(appInfo))
    }
}
