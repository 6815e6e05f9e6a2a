/*
 * Wraps a thrown error as a result that always fails and has no data. Known exception types map to
 * fixed negative codes and short messages.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.http.IBaseJtHttpResult
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException

class HttpErrorResult(private val error: Throwable) : IBaseJtHttpResult<Any> {

    override fun isSuccess(): Boolean = false

    override fun tokenInvalid(): Boolean = false

    override fun code(): Int {
        // The types are checked in order. Any other type, such as a plain IOException, falls back
        // to -1001.
        return when (error) {
            is SocketTimeoutException -> -1
            is JSONException -> -2
            is SSLException -> -3
            is UnknownHostException -> -4
            else -> -1001
        }
    }

    override fun msg(): String? {
        // For any other error, the result passes on that error's own message, which may be null.
        return when (error) {
            is SocketTimeoutException -> "Time out"
            is JSONException -> "Json error"
            is SSLException -> "SSL error"
            is UnknownHostException -> "Network error,UnknownHost"
            else -> error.message
        }

    }

    override fun data(): Any? {
        return null
    }
}
