/*
 * Decodes barcodes from CameraX frames or bitmaps with an ML Kit scanner and returns the display
 * values it finds. Both getResult(ImageProxy) and decodeBitmap turn their input into an
 * InputImage. They pass it to getResult(InputImage), which runs the lazily built detector and
 * blocks until its task finishes. Failures are reported through callBack instead of being thrown,
 * and every path that cannot produce values returns null. release closes the shared detector.
 */
package com.zenvetix.android.scan.decoder

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import androidx.annotation.OptIn
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executor

/**
 * 默认的解码器
 */
class DefaultDecoderImpl(
    @Barcode.BarcodeFormat private val defaultBarcodeFormat: Int,
    @Barcode.BarcodeFormat private val otherBarcodeFormats: IntArray? = null,
    private val scanDecoderStrict: Boolean = false,
    private val decoderExecutor: Executor? = null,
    private val callBack: BaseScanResultCallBack?
) : IDecoder {


    /**
     * 构建一个barcode
     */
    private val detector: BarcodeScanner? by lazy {
        // Built on first use from the configured formats and executor. If building the client
        // throws, the error goes to onFailure and the lazy value stays null, so every later
        // getResult call returns null without processing.
        try {
            BarcodeScanning.getClient(
                ScanType.getBarcodeScannerOptions(
                    defaultBarcodeFormat,
                    otherBarcodeFormats,
                    decoderExecutor
                )
            )
        } catch (e: Throwable) {
            callBack?.onFailure(e, "mlkit初始化失败")
            null
        }
    }

    /**
     * 生成一个bitamp
     */
    private fun getBitmap(proxy: ImageProxy): Bitmap? = try {
        proxy.toBitmap()
    } catch (e: Throwable) {
        e.printStackTrace()
        callBack?.onLog(e, "即扫即拍生成图片失败")
        null
    }

    private fun releaseBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    @OptIn(ExperimentalGetImage::class)
    override fun getResult(
        proxy: ImageProxy,
        isCrop: Boolean,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ): List<String>? {
        //获取相应的图片数据
        return if (isCrop) {
            val frameBitmap = getBitmap(proxy) ?: return null
            // The crop rectangle is in the coordinates of the full frame bitmap, and
            // Bitmap.createBitmap requires x + width and y + height to stay within its width and
            // height.
            val bitmap = Bitmap.createBitmap(frameBitmap, x, y, width, height)
            // The frame's rotation is passed on so ML Kit rotates the crop the same way it would
            // rotate the whole frame.
            val inputImage = InputImage.fromBitmap(bitmap, proxy.imageInfo.rotationDegrees)
            val result = getResult(inputImage)
            // Recycling is safe at this point because Tasks.await has already finished using the
            // cropped bitmap.
            releaseBitmap(bitmap)
            result
        } else {
            // Without a crop, the camera's media image is handed to ML Kit directly, skipping the
            // bitmap conversion; a frame with no image gives null.
            val mlImage = proxy.image ?: return null
            val inputImage = InputImage.fromMediaImage(mlImage, proxy.imageInfo.rotationDegrees)
            getResult(inputImage)
        }
    }


    override fun decodeBitmap(bitmap: Bitmap): List<String>? {
        // Rotation 0 means the bitmap is treated as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        return getResult(image)
    }

    override fun release() {
        detector?.close()
    }

    fun getResult(source: InputImage): List<String>? {
        return try {
            val sTime = SystemClock.elapsedRealtime()
            val task: Task<List<Barcode>>? = detector?.process(source)
            if (task != null) {
                // Tasks.await blocks the calling thread until the ML Kit task finishes, so this
                // cannot run on the main thread. If the task fails it throws, and the catch below
                // turns that into onLog and null.
                val barcodes: List<Barcode>? = Tasks.await(task)
                if (!barcodes.isNullOrEmpty()) {
                    val decoderList = mutableListOf<String>()
                    barcodes.forEach { barcode ->
                        barcode.displayValue?.let { value ->
                            decoderList.add(value)
                        }

                    }
                    // Barcodes without a displayValue are skipped, and if none had one the result
                    // is null rather than an empty list.
                    if (decoderList.isEmpty()) return null
                    if (scanDecoderStrict) {
                        // Strict mode accepts a frame only when every decoded value is the same
                        // string. For [A, A] the map has one key and the list is returned. For [A,
                        // B] it has two keys and the frame is logged as a misread.
                        val groupMap = decoderList.groupBy({ it }, { it })
                        return if (groupMap.size == 1) {
                            Log.d(
                                "DefaultAnalyzer",
                                "严格模式=> mlkitDecoder is ${decoderList[0]} time is ${SystemClock.elapsedRealtime() - sTime}"
                            )
                            decoderList

                        } else {
                            callBack?.onLog(null, "错扫 =>$decoderList")
                            null
                        }
                    } else {
                        Log.d(
                            "DefaultAnalyzer",
                            "非严格模式=> mlkitDecoder is ${decoderList[0]} time is ${SystemClock.elapsedRealtime() - sTime}"
                        )
                        return decoderList
                    }
                }
            }
            // Reached when the detector is null or the scan found no barcodes.
            null
        } catch (e: Throwable) {
            callBack?.onLog(e, "mlkit解码失败，请重试")
            null
        }

    }
}
