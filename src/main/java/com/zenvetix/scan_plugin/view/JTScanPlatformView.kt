/*
 * Embeds a native barcode scanner view in Flutter as a platform view. Construction opens a command
 * channel named scanController_<viewId> and a result stream named scanResult_<viewId>, reads
 * scanTypeEnum from the creation params, and builds a JTScanView whose callback reports back here.
 * Each decoded result goes through onScanResultJob, where the parsing flag lets one code out and
 * then blocks the rest until Dart sends startScan or parseFinish. Scanner errors reach Dart as
 * "scanError" events, and dispose detaches both channels and stops scanning.
 */
package com.zenvetix.scan_plugin.view

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zenvetix.android.scan.ScanResultCallBack
import com.zenvetix.android.scan.decoder.ScanType
import com.zenvetix.scan_plugin.util.toByteArray

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lifecycle passed in also serves as this view's LifecycleOwner, so every coroutine started
 * through lifecycleScope here is bound to it.
 */
class JTScanPlatformView(
    activity: Activity?,
    binaryMessenger: BinaryMessenger,
    viewId: Int,
    override val lifecycle: Lifecycle,
    args: Any?
) :
    PlatformView, MethodChannel.MethodCallHandler, LifecycleOwner, EventChannel.StreamHandler {
    private val method: MethodChannel
    private val jtScanView: JTScanView
    private lateinit var eventChannel: EventChannel
    /**
     * Null until Dart listens and again after it cancels; results or errors produced meanwhile are
     * dropped by the safe calls.
     */
    private var eventSink: EventChannel.EventSink? = null

    // Scan mode from the creation params, passed on to JTScanView.init
    private var scanTypeEnum: Int = ScanType.SIMPLE
    override fun getView(): View {
        return jtScanView
    }

    /**
     * While true, incoming results are ignored; set after forwarding a result or by stopScan,
     * cleared by startScan or parseFinish.
     */
    private var parsing: Boolean = false
    /**
     * Removing the handlers first stops the channels from calling into this instance after it is
     * gone.
     */
    override fun dispose() {
        method.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        jtScanView.stop()
    }

    init {
        method = MethodChannel(binaryMessenger, "scanController_$viewId")
        method.setMethodCallHandler(this)

        eventChannel = EventChannel(binaryMessenger, "scanResult_$viewId")
        eventChannel.setStreamHandler(this)

        // Creation params must be a map when present; only an Int under scanTypeEnum replaces the
        // SIMPLE default.
        if (args != null) {
            val map = args as Map<String, Any>
            val obj = map["scanTypeEnum"]
            if (obj is Int) {
                scanTypeEnum = obj
            }
            Log.e(
                "JTScanPlatformView",
                "--------------------scanTypeEnum：${scanTypeEnum}-----------------------"
            )
        }

        // init installs a forwarder that reads the callback field on every result, so setting the
        // callback right after init still catches all results.
        jtScanView = JTScanView(activity!!).apply {
            init(scanTypeEnum)
        }
        jtScanView.setScanResultCallBack(object : ScanResultCallBack {
            override fun onResult(result: MutableList<String>, bitmap: Bitmap?) {
                onScanResultJob(result, bitmap)
            }

            override fun onLog(e: Throwable?, s: String?) {
                // Posted to the main thread because Flutter channel replies and events must be
                // sent from it.
                lifecycleScope.launch(Dispatchers.Main) {
                    eventSink?.error("scanError", s ?: "", null)
                }
            }
        })
    }


    override fun onCancel(arguments: Any?) {
        this.eventSink = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        this.eventSink = events
    }

    /**
     * Every known command acts and then answers success(null); unknown names answer notImplemented
     * and return early so the result is not answered twice.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.e("onMethodCall", call.method)
        when (call.method) {
            "startScan" -> {
                parsing = false
                jtScanView.start()
            }

            "parseFinish" -> {
                parsing = false
            }

            "stopScan" -> {
                // Raising parsing here drops any result that arrives while the camera is shutting
                // down.
                parsing = true
                jtScanView.stop()
            }

            "takeBitmap" -> {
                // Only the exact strings "true" or "false" parse; any other argument leaves the
                // setting unchanged.
                call.arguments?.toString()?.toBooleanStrictOrNull()?.let {
                    jtScanView.enableTakeBitmap(it)
                }
            }

            "enableTorch" -> {
                call.arguments?.toString()?.toBooleanStrictOrNull()?.let {
                    jtScanView.enableTorch(it)
                }
            }

            "cameraOverlayVisible" -> {
                call.arguments?.toString()?.toBooleanStrictOrNull()?.let {
                    jtScanView.changeCameraOverlayState(it)
                }
            }

            "scanAreaHeight" -> {
                // A non-numeric or missing height becomes null, which scanAreaHeight ignores.
                jtScanView.scanAreaHeight(call.arguments?.toString()?.toIntOrNull())
            }

            "scanGapTime" -> {
                call.arguments?.toString()?.toIntOrNull()?.let {
                    jtScanView.scanGapTime(it)
                }
            }

            "warnText" -> {
                jtScanView.setWarnText(call.arguments?.toString())
            }

            "fullScreen" -> {
                jtScanView.fullScreen(call.arguments?.toString()?.toBooleanStrictOrNull())
            }

            else -> {
                result.notImplemented()
                return
            }
        }
        result.success(null)
    }

    private fun onScanResultJob(list: MutableList<String>?, bitmap: Bitmap?) {

        // The flag is raised before the coroutine starts, so a second callback arriving before the
        // first is delivered is already dropped; only the first code in the list is sent.
        if (list.isNullOrEmpty()) return; if (parsing) return; parsing = true
        lifecycleScope.launch(Dispatchers.Default) {
            val map = HashMap<String, Any?>().apply {
                put("code", list[0])
            }
            bitmap?.let {
                Log.e("onScanResultJob", "bitmap != null")
                // Bitmap compression runs on the Default dispatcher, keeping it off the main
                // thread before the map is sent.
                map["bitmap"] = it.toByteArray()
            }
            withContext(Dispatchers.Main) {
                eventSink?.success(map)
            }
        }
    }
}
