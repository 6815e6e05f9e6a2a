/*
 * Holds a response's msg, code and data behind the IBaseJtHttpResult contract, treating only code
 * 1 as success.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.http.IBaseJtHttpResult

class TerminalHttpResult<T> : IBaseJtHttpResult<T> {

    var msg: String = ""

    var code: Int = 0

    var data: T? = null

    override fun code(): Int {
        return code
    }

    override fun data(): T? {
        return data
    }

    override fun isSuccess(): Boolean {
        return code() == 1
    }

    override fun msg(): String {
        return msg
    }

    /**
     * Always false, so this result never signals an invalid token.
     */
    override fun tokenInvalid(): Boolean {
        return false
    }

}
