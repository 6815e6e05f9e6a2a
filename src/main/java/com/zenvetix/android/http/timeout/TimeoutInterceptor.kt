/*
 * Applies per-method connect, read and write timeouts, in milliseconds, taken from an enabled
 * TIMEOUT annotation on the Retrofit service method. Requests without the annotation, or with it
 * disabled, proceed with the client's own timeouts.
 */
package com.zenvetix.android.http.timeout

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation
import java.io.IOException
import java.util.concurrent.TimeUnit

class TimeoutInterceptor(val context: Context) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val invocation = request.tag(
            Invocation::class.java
        )
        val timeout = invocation?.method()?.getAnnotation(TIMEOUT::class.java)
        return timeout?.let {
            if (it.isEnable) {
                return@let chain.withConnectTimeout(it.connectTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(it.readTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(it.writeTimeout, TimeUnit.MILLISECONDS)
                    .proceed(request)
            }
            // A disabled annotation yields null here, so the elvis operator below falls back to
            // the plain proceed call.
            null
        } ?: chain.proceed(request)
    }
}
