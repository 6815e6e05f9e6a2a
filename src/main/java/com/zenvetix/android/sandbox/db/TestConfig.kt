/*
 * Pairs a nullable URL with an enable flag that defaults to false.
 */
package com.zenvetix.android.sandbox.db

data class TestConfig(
    val url: String?,
    val enable: Boolean? = false
)
