package com.zenvetix.android.sandbox.ui

/**
 * What JtWebViewClient tells JtWebView of a page's loading.
 */
interface OnLoadPageListener {

    fun onPageStarted()

    fun onPageFinished()

    fun onPageLoadError(errCode: Int?, description: String?)
}
