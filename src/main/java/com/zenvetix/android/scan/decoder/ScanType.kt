/*
 * Holds two scan-type constants and builds ML Kit scanner options from one required barcode format
 * plus optional extra formats and an optional executor. DefaultDecoderImpl uses these options to
 * create its detector.
 */
package com.zenvetix.android.scan.decoder

import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.Executor

object ScanType {
    const val SIMPLE = 0
    const val QR = 1

    /**
     * 构建扫描类型的参数
     */
    fun getBarcodeScannerOptions(
        @Barcode.BarcodeFormat defaultBarcodeFormat: Int,
        @Barcode.BarcodeFormat otherBarcodeFormats: IntArray? = null,
        executor: Executor? = null,
    ): BarcodeScannerOptions {
        return BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                defaultBarcodeFormat,
                *(otherBarcodeFormats ?: intArrayOf())
            )
            .also {
                // Without an executor, the builder's own default is kept.
                if (executor != null) it.setExecutor(executor)
            }
            .build()
    }
}
