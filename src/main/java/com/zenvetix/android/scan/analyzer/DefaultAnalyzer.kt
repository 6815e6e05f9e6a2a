/*
 * Decodes barcodes from CameraX analysis frames and reports the decoded strings through
 * ScanResultCallBack. Each frame passes the shake flag, the interceptor and the skip flag, then a
 * guard that lets only one frame be parsed at a time. analyze turns the scan box fractions into
 * pixel values that parse reads. parse throttles by gapTime, decodes with the default decoder or
 * otherDecoder, can cross-check with the other one, and passes the result to the callback.
 */
package com.zenvetix.android.scan.analyzer

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.common.Barcode
import com.zenvetix.android.scan.ScanResultCallBack
import com.zenvetix.android.scan.decoder.DefaultDecoderImpl
import com.zenvetix.android.scan.decoder.IDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 默认解析器
 */
class DefaultAnalyzer(
    @Barcode.BarcodeFormat
    private val defaultBarcodeFormat: Int,
    @Barcode.BarcodeFormat
    private val otherBarcodeFormats: IntArray? = null,
    private val scanDecoderStrict: Boolean = false,
    private val callBack: ScanResultCallBack?
) : ImageAnalysis.Analyzer {
    // 是否晃动，晃动时不处理图片
    var shake = false
    /**
     * Scan box edges as fractions of the frame size, from 0 to 1; the defaults cover the whole
     * frame, and all of them are ignored when isFullScreen is set.
     */
    var top = 0f
    var left = 0f
    var bottom = 1f
    var right = 1f
    var isFullScreen = false

    /**
     * 是否跳过图片处理
     */
    var isSkip = false

    /**
     * 是否需要返回bitmap
     */
    var scanWithBitmap = false

    /**
     * 处理间隔
     */
    var gapTime = 0

    /**
     * 是否使用其他解码器
     */
    var isUseOtherDecoder = false

    /**
     * 快速模式，不进行二次校验
     */
    var quickMode = false
    var otherDecoder: IDecoder? = null
    var interceptor: IAnalyzerInterceptor? = null

    /**
     * 解码线程池
     */
    private val decoderExecutor: ExecutorService =
        ExecutorServiceHelper.getExecutorService("BarDecoder")

    /**
     * MLKit解码器，懒加载
     */
    private val defaultDecoder: IDecoder by lazy {
        // Built on first access, which can happen inside release if no frame was ever parsed.
        DefaultDecoderImpl(
            defaultBarcodeFormat,
            otherBarcodeFormats,
            scanDecoderStrict,
            decoderExecutor,
            callBack
        )
    }
    val decoder: IDecoder
        get() = defaultDecoder

    /**
     * 上次处理时间
     */
    private var startTime = 0L

    /**
     * 是否正在解析
     */
    private val analyzing = AtomicBoolean(false)

    /**
     * 扫描框位置数据
     */
    private var currentLeft = 0
    private var currentTop = 0
    private var currentRight = 0
    private var currentBottom = 0
    /**
     * Every path closes the ImageProxy, since CameraX delivers no further frames to the analyzer
     * until the current one is closed.
     */
    override fun analyze(imageProxy: ImageProxy) {
        if (shake) {
            imageProxy.close()
            return
        }
        if (interceptor?.analyze(imageProxy) == true) {
            imageProxy.close()
            return
        }
        if (!isSkip && callBack != null) {
            // A frame that arrives while another is being parsed is closed and dropped, not
            // queued.
            if (analyzing.compareAndSet(false, true)) {
                try {
                    if (isFullScreen) {
                        currentLeft = 0
                        currentTop = 0
                        currentRight = imageProxy.width
                        currentBottom = imageProxy.height
                    } else {
                        // currentRight and currentBottom hold the box width and height, not edge
                        // coordinates: for a 1000-pixel-wide frame with left 0.2 and right 0.8,
                        // currentLeft is 200 and currentRight is 600.
                        currentLeft = (imageProxy.width * left).toInt()
                        currentTop = (imageProxy.height * top).toInt()
                        currentRight = (imageProxy.width * (right - left)).toInt()
                        currentBottom = (imageProxy.height * (bottom - top)).toInt()
                    }
                    parse(imageProxy, !isFullScreen)
                } catch (t: Throwable) {
                    //记录解析过程中的异常情况
                    callBack.onLog(t, "解析处理失败")
                }
                // Also reached after a caught failure, so the frame is closed and the guard is
                // cleared even when parsing throws.
                imageProxy.close()
                analyzing.set(false)
            } else {
                imageProxy.close()
                Log.d(TAG, "正在解析中")
            }
        } else {
            imageProxy.close()
        }
    }

    /**
     * 获取图片
     */
    private fun getBitmap(proxy: ImageProxy): Bitmap? {
        return try {
            proxy.toBitmap()
        } catch (t: Throwable) {
            t.printStackTrace()
            callBack?.onLog(t, "即扫即拍生成图片失败")
            null
        }
    }

    /**
     * 通过其他解析器解码
     */
    private fun getOtherDecodeResult(proxy: ImageProxy, withCrop: Boolean = false): List<String>? {
        // Returns null when otherDecoder is unset, returns nothing, or throws; a throw is reported
        // through onLog and does not propagate.
        try {
            val startTime = SystemClock.elapsedRealtime()
            val result = otherDecoder?.getResult(
                proxy,
                withCrop,
                currentLeft,
                currentTop,
                currentRight,
                currentBottom
            )
            if (!result.isNullOrEmpty()) {
                val endTimes = SystemClock.elapsedRealtime() - startTime
                Log.d(TAG, "otherDecoder result is $result time is $endTimes")
                return result
            }
        } catch (t: Throwable) {
            callBack?.onLog(t, "otherDecoder解码失败，请重试")
        }
        return null
    }

    /**
     * 解析图片
     * @param imageProxy ImageProxy
     * @param withCrop 是否裁剪
     */
    private fun parse(imageProxy: ImageProxy, withCrop: Boolean = false) {
        // startTime moves only when a result is delivered, so the gap counts from the last
        // accepted result: with gapTime 500 and a result at 1000 ms, a frame at 1400 ms is skipped
        // and one at 1501 ms is parsed.
        val nowTime = SystemClock.elapsedRealtime()
        //比上次时间差大于配置才处理
        if (nowTime - startTime <= gapTime) {
            Log.d(TAG, "小于gapTime $gapTime 暂时不处理")
            return
        }
        val result = if (isUseOtherDecoder) {
            //使用其他解析库
            getOtherDecodeResult(imageProxy, withCrop)
        } else {
            //执行MLKit解析
            decoder.getResult(
                imageProxy,
                withCrop,
                currentLeft,
                currentTop,
                currentRight,
                currentBottom
            )
        }
        if (!result.isNullOrEmpty()) {
            //二次校验
            if (!quickMode && otherDecoder != null) {
                // The cross-check runs only outside quickMode and only when otherDecoder exists,
                // and it uses whichever decoder did not produce the first result.
                val secondResult = if (isUseOtherDecoder) {
                    decoder.getResult(
                        imageProxy,
                        withCrop,
                        currentLeft,
                        currentTop,
                        currentRight,
                        currentBottom
                    )
                } else {
                    // The second pass runs without crop. With no otherDecoder there is no second
                    // pass, and the first result stands.
                    getOtherDecodeResult(imageProxy)
                }
                // Only the first entries are compared. A mismatch, including a null second result,
                // drops the frame with no callback and leaves startTime unchanged, so the next
                // frame is not throttled.
                if (secondResult?.getOrNull(0) != result.getOrNull(0)) {
                    //两次二维码的内容不一样
                    Log.e(
                        TAG,
                        "解析结果不一致：$isUseOtherDecoder ,第一次： $result，第二次：$secondResult"
                    )
                    return
                }
                Log.d(
                    TAG,
                    "解析结果一致：$isUseOtherDecoder ,第一次： $result，第二次：$secondResult"
                )
            }
            startTime = nowTime

            // The bitmap comes from the same frame; if conversion fails, the result is still
            // delivered with a null bitmap.
            if (scanWithBitmap) {
                callBack?.onResult(result.toMutableList(), getBitmap(imageProxy))
            } else {
                callBack?.onResult(result.toMutableList(), null)
            }
        }
    }

    /**
     * Interrupts the decode thread first and reports a shutdown failure through onLog, then
     * releases both decoders.
     */
    fun release() {
        try {
            if (!decoderExecutor.isShutdown) {
                decoderExecutor.shutdownNow()
            }
        } catch (t: Throwable) {
            callBack?.onLog(t, "decoderExecutor shutdownNow error ${t.message}")
        }
        decoder.release()
        otherDecoder?.release()
    }

    companion object {
        const val TAG = "DefaultAnalyzer"
    }
}
