/*
 * Sends requests whose Retrofit service method has an enabled MOCK annotation to the configured
 * mock base URL, keeping the original path, query and everything else in the request; all other
 * requests pass through unchanged. The Retrofit Invocation tag is what links the OkHttp request
 * back to its interface method.
 */
package com.zenvetix.android.http.mock

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation

class MockApiInterceptor(private val baseUrl: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val invocation: Invocation? = request.tag(Invocation::class.java)
        val mock: MOCK? = invocation?.method()?.getAnnotation(MOCK::class.java)
        mock?.let {
            if (it.isEnable) {
                val newRequest: Request.Builder = request.newBuilder()
                val originalUrl: HttpUrl = request.url
                val mockUrl: HttpUrl = baseUrl.toHttpUrl()
                val url = originalUrl.newBuilder()
                    .scheme(mockUrl.scheme)
                    .host(mockUrl.host)
                    .port(mockUrl.port)
                    .encodedPath(mockUrl.encodedPath.removeSuffix("/") + originalUrl.encodedPath)
                    .build()
                newRequest.url(url)
                return chain.proceed(newRequest.build())
            }
        }
        return chain.proceed(request)
    }
}
