package com.zenvetix.android.sandbox.ui

import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Sees each navigation of a JtWebView first; true when it took the navigation, so the page does
 * not load it.
 */
interface OnWebViewClientInterceptor {

    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
}
