package com.zenvetix.android.sandbox.bridge

/**
 * How a native method answers a page's call: setProgressData sends a value and keeps the call
 * open, complete(data) sends the last value and closes it, complete() closes it with none.
 */
interface CompletionHandler<T> {

    fun complete(data: T?)

    fun complete()

    fun setProgressData(data: T?)
}
