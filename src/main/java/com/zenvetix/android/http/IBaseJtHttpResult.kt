package com.zenvetix.android.http

/**
 * A server answer or a failure made from an error: whether it succeeded, its code, message and
 * data. tokenInvalid is true only for results that say the user's token has expired.
 */
interface IBaseJtHttpResult<out T> {

    fun isSuccess(): Boolean

    fun data(): T?

    fun code(): Int

    fun msg(): String?

    fun tokenInvalid(): Boolean = false
}
