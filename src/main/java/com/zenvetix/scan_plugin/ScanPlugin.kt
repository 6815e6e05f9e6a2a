/*
 * Answers calls on the "scan_plugin" method channel, where only getPlatformVersion is handled, and
 * registers a "jt_scanView" platform view factory once an activity attaches. onAttachedToEngine
 * must run first, because the binding it saves supplies the view registry and messenger. The
 * activity and lifecycle are kept in fields and passed to the factory, which is updated in place
 * after a configuration change.
 */
package com.zenvetix.scan_plugin

import android.app.Activity
import android.os.Build

import androidx.lifecycle.Lifecycle

import com.zenvetix.scan_plugin.view.JTScanViewFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ScanPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel

    private var activity: Activity? = null
    private var flutterBinding: FlutterPluginBinding? = null
    private var lifecycle: Lifecycle? = null
    private var factory: JTScanViewFactory? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // The Dart side must use this same channel name; calls sent on any other name never reach
        // onMethodCall.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "scan_plugin")
        channel.setMethodCallHandler(this)
        flutterBinding = flutterPluginBinding
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // The cast assumes the lifecycle is wrapped in HiddenLifecycleReference; any other type
        // throws ClassCastException here.
        lifecycle = (binding.lifecycle as HiddenLifecycleReference).lifecycle

        // If the engine binding was never saved, nothing is registered and factory stays null, so
        // the reattach step later updates nothing.
        flutterBinding?.let {
            it.platformViewRegistry.registerViewFactory(
                "jt_scanView",
                JTScanViewFactory(it.binaryMessenger, activity, lifecycle!!).also { factory = it }
            )
        }
    }

    /**
     * The recreated activity and its lifecycle replace the old ones, here and in the factory.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        lifecycle = (binding.lifecycle as HiddenLifecycleReference).lifecycle
        factory?.activity = activity
        factory?.lifecycle = lifecycle!!
    }

    override fun onDetachedFromActivity() {

        activity = null
    }

    /**
     * Clears only activity; lifecycle and factory keep their values until
     * onReattachedToActivityForConfigChanges replaces them.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

}
