/*
 * Holds a splash page record whose fields are all nullable and mutable; isSkip nests a
 * TerminalEnumBean, which is also Serializable, so the whole record serializes.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class SplashPageBean(
    var applicationCode: String?,
    var applicationName: String?,
    var createById: String?,
    var createByName: String?,
    var createTime: String?,
    var id: String?,
    var isSkip: TerminalEnumBean?,
    var jumpPath: String?,
    var showTime: String?,
    var updateById: String?,
    var updateByName: String?,
    var updateTime: String?,
    var url: String?
) : Serializable
