/*
 * Rewrites each outgoing request so its scheme, host and port come from TerminalConsoleManager's
 * baseUrl while the path and query stay, then adds timestamp, appKey and signature headers before
 * passing it on down the chain.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.http.utils.SignParamsUtil
import com.zenvetix.android.update.TerminalConsoleManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class TerminalHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newBuilder = request.newBuilder()
        val url = request.url
        // 拼接host动态域名
        val baseUrl = TerminalConsoleManager.instance.baseUrl.toHttpUrl()
        val newUrl = url.newBuilder()
            .scheme(baseUrl.scheme)
            .host(baseUrl.host)
            .port(baseUrl.port)
            .build()
        // The same timestamp string feeds both the ts header and the signature, so the two stay
        // consistent.
        val timestamp = System.currentTimeMillis().toString()
        newBuilder.addHeader("ts", timestamp)
        newBuilder.addHeader("appKey", TerminalConsoleManager.instance.appKey)
        // The signature is computed from the original request, not the one whose host was
        // rewritten.
        newBuilder.addHeader(
            "tmpSign", SignParamsUtil.signTypeTwo(
                request,
                timestamp,
                TerminalConsoleManager.instance.signKey
            )
        )
        return chain.proceed(newBuilder.url(newUrl).build())
    }
}
