/*
 * Builds fake camera frames for scan tests. A CodeFrame starts as an all-white RGB image, and each
 * code() call stamps an encoded barcode matrix onto it and returns the same frame, so calls chain.
 * The finished frame is saved as a PNG under target/test-data/frames or turned into an Android
 * Bitmap. cameraSees hands the saved paths to the camera through system properties.
 */
package com.example.cabinet.testing

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A code drawn in black on a white frame of the given size, its top-left corner at (x, y). */
class CodeFrame(val width: Int = 320, val height: Int = 480) {
    private val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, width, height); dispose() }
    }

    fun code(text: String, format: BarcodeFormat, x: Int, y: Int, w: Int, h: Int): CodeFrame {
        val matrix = MultiFormatWriter().encode(text, format, w, h)
        for (i in 0 until matrix.width) for (j in 0 until matrix.height) {
            // Only set modules are painted, and 0 paints them black, so the rest stays white. The
            // code must fit inside the frame from (x, y), because setRGB rejects coordinates
            // outside the image.
            if (matrix[i, j]) image.setRGB(x + i, y + j, 0)
        }
        return this
    }

    fun write(name: String): File = File("target/test-data/frames").apply { mkdirs() }.let { dir ->
        File(dir, "$name.png").also { ImageIO.write(image, "png", it) }
    }

    fun bitmap(): Bitmap {
        // The pixels come out row by row with a scan size of width, which is the stride
        // createBitmap expects.
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}

/** Points the stand-in camera at these frames. */
fun cameraSees(vararg frames: File) {
    System.setProperty("camera.frames", frames.joinToString(File.pathSeparator) { it.absolutePath })
    System.setProperty("camera.frameMillis", "30")
}
