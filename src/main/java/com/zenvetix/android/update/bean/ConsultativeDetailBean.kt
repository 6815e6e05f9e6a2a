/*
 * Describes one agreement with its code, name, status and URL.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

/**
 * No defaults, so all four must be passed, though each may be null.
 */
data class ConsultativeDetailBean(
        var consultativeCode: String?,// 代码
        var consultativeName: String?,// 协议名称
        var consultativeStatus: TerminalEnumBean?,
        var presentationUrl: String?,// 协议url
) : Serializable
