package com.zenvetix.scan_plugin.view

import android.app.Activity
import android.content.Context

import androidx.lifecycle.Lifecycle

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates a scanner view for each Flutter request. Every view shares this activity and lifecycle,
 * which the plugin replaces when the activity is recreated. Creation fails if activity is null.
 */
class JTScanViewFactory(
    private val binaryMessenger: BinaryMessenger,
    var activity: Activity?,
    var lifecycle: Lifecycle,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        return JTScanPlatformView(activity, binaryMessenger, id, lifecycle, args)
    }
}
