/*
 * Describes a failed network request as an IOException that carries an optional numeric code, a
 * remark and an arbitrary data payload next to its message, so it travels along ordinary I/O error
 * paths.
 */
package com.zenvetix.android.http

import java.io.IOException

/**
 * 网络请求异常
 */
open class ApiException : IOException {


    /**
     * 异常代码
     */
    val code: Int?

    override val message: String?

    /**
     * 异常备注 默认为null
     */
    val remark: String?

    /**
     * 异常携带的数据，默认为null
     */
    val data: Any?

    constructor(code: Int? = null, message: String?, remark: String? = null, data: Any? = null) : super(message) {
        this.code = code
        this.message = message
        this.remark = remark
        this.data = data
    }

}
