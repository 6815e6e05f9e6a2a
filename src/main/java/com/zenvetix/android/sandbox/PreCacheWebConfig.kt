/*
 * Pairs a page URL with an app code for pre-caching.
 */
package com.zenvetix.android.sandbox

data class PreCacheWebConfig(val url :String, val appCode: String)
