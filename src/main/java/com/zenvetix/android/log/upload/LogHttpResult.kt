/*
 * Wraps a typed HTTP response; code defaults to -10000 when not given.
 */
package com.zenvetix.android.log.upload

data class LogHttpResult<T>(
    val code: Int = -10000,
    val msg: String? = "",
    val data: T?
)
