/*
 * Builds one JtPlatformWebView for each Flutter platform view request, decoding creation args with
 * the standard codec and passing them as a map with the shared messenger.
 */
package com.jt.express.web.view

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class JtPlatformWebViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {

        return JtPlatformWebView(messenger, context, viewId, args as Map<String, Any>?)
    }
}
