/*
 * Wraps an inflated scanner layout in a FrameLayout and exposes the setters that the platform view
 * calls. init must run before scanning: it sets the scan type, extra barcode formats and strict
 * decoding, and installs a listener that forwards results and logs to whichever callback is stored
 * at that time. The other methods pass settings straight to the scanner layout, with tvWarn
 * showing a warning that clears itself two seconds after the latest setWarnText.
 */
package com.zenvetix.scan_plugin.view

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.google.mlkit.vision.barcode.common.Barcode
import com.zenvetix.android.scan.ScanResultCallBack
import com.zenvetix.android.scan.decoder.ScanType
import com.zenvetix.scan_plugin.databinding.ViewScanBinding

class JTScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /**
     * Inflated with attachToParent true, so the layout becomes this FrameLayout's child.
     */
    private val binding = ViewScanBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private var callBack: ScanResultCallBack? = null
    private val handler = Handler(Looper.getMainLooper())

    fun init(
        scanType: Int = ScanType.SIMPLE
    ) {
        binding.scanFL.apply {
            setScanConfig(
                scanType = scanType,
                quickMode = true,
                isUseOtherDecoder = false
            )
            // Extra formats per type: SIMPLE adds Code 39 and Code 93, QR adds EAN-13, and any
            // other type adds QR, EAN-13, Code 39 and Code 93.
            when (scanType) {
                ScanType.SIMPLE -> setOtherBarcodeFormats(Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93)
                ScanType.QR -> setOtherBarcodeFormats(Barcode.FORMAT_EAN_13)
                else -> setOtherBarcodeFormats(
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93
                )
            }
            setScanDecoderStrict(true)
            setScanResultCallBack(object : ScanResultCallBack {
                override fun onResult(result: MutableList<String>, bitmap: Bitmap?) {
                    callBack?.onResult(result, bitmap)
                }

                // The error is forwarded to the outer callback first, then printed and logged
                // here.
                override fun onLog(e: Throwable?, s: String?) {
                    callBack?.onLog(e, s)
                    e?.printStackTrace()
                    Log.e("DefaultAnalyzer", s ?: "")
                }
            })
        }
    }

    fun setScanResultCallBack(call: ScanResultCallBack?) {
        callBack = call
    }

    fun start() {
        binding.scanFL.start(context.applicationContext as Application)
    }

    fun stop() {
        binding.scanFL.stop()
    }

    fun enableTorch(use: Boolean) {
        // Does nothing when the scanner has no camera manager, for example after destroy.
        binding.scanFL.cameraXManager?.setFlashStatus(use)
    }

    fun enableTakeBitmap(use: Boolean) {
        binding.scanFL.setScanWithBitmap(use)
    }

    fun changeCameraOverlayState(state: Boolean) {
        // Hiding uses GONE, so the overlay also stops taking layout space.
        binding.scanFL.containerView?.let {
            it.visibility = if (state) View.VISIBLE else View.GONE
        }
    }

    fun destroy() {
        binding.scanFL.cameraXManager?.destroy()
        // Clearing the reference makes later torch calls no-ops.
        binding.scanFL.cameraXManager = null
    }

    fun scanAreaHeight(height: Int?) {
        height?.let {
            binding.scanFL.setScanAreaHeight(
                dp2px(it)
            )
        }
    }

    fun setWarnText(text: String?) {
        // Cancelling the pending clear keeps an older timer from wiping newer text: text set at 0
        // s and again at 1.5 s stays until 3.5 s.
        handler.removeCallbacksAndMessages(null)
        binding.tvWarn.text = text
        handler.postDelayed({
            try {
                binding.tvWarn.text = ""//清空文本
            } catch (eTh: Throwable) {
                eTh.printStackTrace()
            }
        }, 2 * 1000)
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    fun dp2px(dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun scanGapTime(gap: Int) {
        binding.scanFL.setGapTime(gap)
    }

    fun fullScreen(value: Boolean?) {
        // A null value, from a missing or non-boolean argument, leaves the decode mode unchanged.
        if (value == null) return
        binding.scanFL.setFullScreenDecode(value)
    }
}
