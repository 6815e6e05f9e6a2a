package com.zenvetix.scan_plugin.util

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Null and unlisted configs, such as ARGB_8888, count as 4 bytes.
 */
private fun getBytesPerPixel(config: Bitmap.Config?): Int {
    return when (config) {
        Bitmap.Config.RGB_565 -> 2
        Bitmap.Config.ALPHA_8 -> 1
        Bitmap.Config.ARGB_4444 -> 2
        else -> 4
    }
}

/**
 * Keeps the aspect ratio within maxWidth by maxHeight. Returns null only when scaling fails.
 */
private fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap? {
    val originalWidth = bitmap.width
    val originalHeight = bitmap.height

    // Already fits within maxWidth and maxHeight: return a copy instead of scaling
    if (originalWidth <= maxWidth && originalHeight <= maxHeight) {
        // Ensure bitmap config is not null
        val config = bitmap.config ?: Bitmap.Config.ARGB_8888
        // A copy is made even when no scaling is needed, so the result is a separate bitmap from
        // the receiver.
        return try {
            val copy = bitmap.copy(config, bitmap.isMutable)
            copy ?: bitmap // Fallback to the original bitmap if copy fails
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            bitmap // Fallback to the original bitmap on OOM
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap // Fallback to the original bitmap for unexpected exceptions
        }
    }

    // Calculate scale to ensure the image fully fits within maxWidth and maxHeight
    val widthScale = maxWidth / originalWidth.toFloat()
    val heightScale = maxHeight / originalHeight.toFloat()
    // The smaller ratio bounds both sides. For example, 2560x1080 into 1280x720 gives ratios 0.5
    // and 0.667, so the result is 1280x540.
    val scale = minOf(widthScale, heightScale)

    // toInt truncates, so a tiny ratio can give 0. createScaledBitmap rejects that, and the catch
    // returns null.
    val targetWidth = (originalWidth * scale).toInt()
    val targetHeight = (originalHeight * scale).toInt()

    return try {
        Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        null // Return null to handle OOM gracefully
    } catch (e: Exception) {
        e.printStackTrace()
        null // Handle other exceptions
    }
}

/**
 * Runs on Dispatchers.Default. Returns an empty array if scaling fails, compression fails or
 * memory runs out.
 */
suspend fun Bitmap.toByteArray(
    maxWidth: Int = 1280, maxHeight: Int = 720, compressFormat: Bitmap.CompressFormat =
        Bitmap.CompressFormat.JPEG, quality: Int = 80
): ByteArray {
    return withContext(Dispatchers.Default) {
        val resizedBitmap = scaleBitmap(this@toByteArray, maxWidth, maxHeight) ?: return@withContext ByteArray(
            0
        )
        // For example, 1280x720 at 4 bytes is 3,686,400. This is the stream's initial capacity,
        // and the pool request is capped at 10 MB.
        val size = resizedBitmap.width * resizedBitmap.height * getBytesPerPixel(resizedBitmap.config)
        val buffer = ByteArrayPool.obtain(size.coerceAtMost(10 * 1024 * 1024))
        val outputStream = ByteArrayOutputStream(size)
        try {
            if (resizedBitmap.compress(compressFormat, quality, outputStream)) {
                outputStream.toByteArray()
            } else {
                ByteArray(0)
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            ByteArray(0)
        } finally {
            ByteArrayPool.recycle(buffer)
            outputStream.close()
            if (!resizedBitmap.isRecycled) {
                resizedBitmap.recycle()
            }
        }
    }
}
