/*
 * Carries a nullable code, id and name triple, which SplashPageBean uses for its isSkip field.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class TerminalEnumBean(
    var code: String?,
    var id: String?,
    var name: String?
) : Serializable
