package com.zenvetix.android.http.log

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs each request and response, headers and body, under [tag] while [isOpen] is true.
 */
class HttpLogInterceptor(isOpen: Boolean, tag: String) : Interceptor {

    private val delegate = HttpLoggingInterceptor { message -> Log.d(tag, message) }.apply {
        level = if (isOpen) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)
}
