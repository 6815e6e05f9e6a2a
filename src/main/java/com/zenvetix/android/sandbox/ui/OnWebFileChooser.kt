package com.zenvetix.android.sandbox.ui

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Lets the app choose files for `<input type=file>` itself; true when it took the request, else
 * JtWebView opens the picture selector.
 */
interface OnWebFileChooser {

    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean
}
