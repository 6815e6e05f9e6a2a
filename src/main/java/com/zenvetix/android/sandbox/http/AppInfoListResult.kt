/*
 * Pairs a product code with its list of application update records.
 */
package com.zenvetix.android.sandbox.http

data class AppInfoListResult (
    val productCode: String?,
    val applications: List<AppInfo>?
)
