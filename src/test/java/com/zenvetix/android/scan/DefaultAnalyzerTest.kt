/*
 * Tests DefaultAnalyzer without a camera. Frames only count their close calls, and a fake IDecoder
 * records each crop it is asked for, so crop math, result delivery and the busy check can be read
 * from plain lists. analyzer() moves the Robolectric clock on before building each analyzer and
 * turns on quick mode and the other decoder, so frames reach the fake. One test turns both off and
 * feeds a real QR bitmap to cover the analyzer's own decoding. gate and entered let a test hold a
 * decode open while another frame arrives.
 */
package com.zenvetix.android.scan

import android.graphics.Bitmap
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.example.cabinet.testing.CodeFrame
import com.google.zxing.BarcodeFormat
import com.google.mlkit.vision.barcode.common.Barcode
import com.zenvetix.android.scan.analyzer.DefaultAnalyzer
import com.zenvetix.android.scan.decoder.IDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DefaultAnalyzerTest {

    /** A frame of the given size that only counts its closing. */
    class Frame(private val w: Int, private val h: Int) : ImageProxy {
        /**
         * Counts close calls, so tests can show each frame is closed exactly once, whether it was
         * decoded or not.
         */
        var closed = 0
        override fun getWidth() = w
        override fun getHeight() = h
        override fun close() { closed++ }
        /**
         * These throw, so any path that reads pixels from a plain Frame fails the test.
         */
        override fun toBitmap(): Bitmap = throw UnsupportedOperationException()
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        override fun getImage(): Image = throw UnsupportedOperationException()
    }

    /**
     * Synchronized because getResult runs on a worker thread in the busy test.
     */
    private val crops = java.util.Collections.synchronizedList(mutableListOf<List<Int>>())
    /**
     * Released by the first getResult call, telling the test that a parse is under way.
     */
    private val entered = CountDownLatch(1)
    private val results = mutableListOf<List<String>>()
    /**
     * When set, getResult blocks on it for up to 5 s, keeping the analyzer busy with that frame.
     */
    private var gate: CountDownLatch? = null

    /**
     * Answers "code" for every crop it gets, and records the crop first.
     */
    private val fakeDecoder = object : IDecoder {
        override fun decodeBitmap(bitmap: Bitmap): List<String>? = null
        override fun getResult(image: ImageProxy, flag: Boolean, left: Int, top: Int, right: Int, bottom: Int): List<String> {
            // The flag is stored as 1 or 0, followed by the four bounds as they were passed.
            crops += listOf(if (flag) 1 else 0, left, top, right, bottom)
            entered.countDown()
            gate?.await(5, TimeUnit.SECONDS)
            return listOf("code")
        }
        override fun release() {}
    }

    /** Frames closer than gapTime (0) to the last result are skipped, so each analysis starts later. */
    private fun analyzer() = ShadowSystemClock.advanceBy(Duration.ofSeconds(1)).let { DefaultAnalyzer(Barcode.FORMAT_QR_CODE, null, false, object : ScanResultCallBack {
        override fun onResult(result: MutableList<String>, bitmap: Bitmap?) { results += result }
        override fun onFailure(throwable: Throwable?, errorMsg: String?) {}
        override fun onLog(throwable: Throwable?, errorMsg: String?) {}
    }).apply {
        // With the other decoder in use and quick mode on, the fake's answer is delivered as the
        // result, as the first test shows.
        otherDecoder = fakeDecoder
        isUseOtherDecoder = true
        quickMode = true
    } }

    @Test
    fun theCropIsTheBoxAsLeftTopWidthAndHeight() {
        // Box edges as fractions of the frame.
        val analyzer = analyzer().apply { left = 0.2f; right = 0.8f; top = 0.1f; bottom = 0.5f }
        val frame = Frame(1000, 500)
        analyzer.analyze(frame)
        // Traced on 1000×500: left 0.2×1000 = 200, top 0.1×500 = 50, width (0.8−0.2)×1000 = 600,
        // height (0.5−0.1)×500 = 200. The flag is 1 for a boxed crop.
        assertEquals(listOf(1, 200, 50, 600, 200), crops.single())
        assertEquals(listOf(listOf("code")), results)
        assertEquals(1, frame.closed)

        // Full screen sends the whole frame with flag 0.
        analyzer.isFullScreen = true
        // Moves the clock past the last result, so the next frame is not skipped by gap time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10))
        analyzer.analyze(Frame(1000, 500))
        // The whole 1000×500 frame starts at the origin.
        assertEquals(listOf(0, 0, 0, 1000, 500), crops.last())
    }

    @Test
    fun withDefaultSettingsTheDecodedCodeIsDelivered() {
        // Turning off the other decoder and quick mode leaves decoding to the analyzer itself,
        // which reads toBitmap and getImageInfo.
        val analyzer = analyzer().apply { otherDecoder = null; isUseOtherDecoder = false; quickMode = false }
        val bitmap = CodeFrame().code("cabinet-qr", BarcodeFormat.QR_CODE, 100, 160, 120, 120).bitmap()
        // Built reflectively through a one-Int constructor.
        val info = ImageInfo::class.java.getDeclaredConstructor(Int::class.java).apply { isAccessible = true }.newInstance(0)
        // Delegates size and close to a Frame and overrides only the bitmap and image info, which
        // a plain Frame refuses.
        val frame = object : ImageProxy by Frame(bitmap.width, bitmap.height) {
            override fun toBitmap() = bitmap
            override fun getImageInfo() = info
        }
        // Analysis runs on a worker thread, and join waits for it before checking.
        thread { analyzer.analyze(frame) }.join()
        assertEquals(listOf(listOf("cabinet-qr")), results)
    }

    @Test
    fun aFrameArrivingDuringAParseIsClosedUnread() {
        val analyzer = analyzer()
        gate = CountDownLatch(1)
        val first = Frame(100, 100)
        // The first frame's parse blocks inside getResult until the gate opens.
        val parsing = thread { analyzer.analyze(first) }
        assertTrue(entered.await(5, TimeUnit.SECONDS))
        val second = Frame(100, 100)
        // While a parse is under way, a new frame is closed at once and never reaches the decoder,
        // so crops stays at one.
        analyzer.analyze(second)
        assertEquals(1, second.closed)
        assertEquals(1, crops.size)
        // Opening the gate lets the first parse finish.
        gate!!.countDown()
        parsing.join()
        // The first frame is closed once, after its parse.
        assertEquals(1, first.closed)
        ShadowSystemClock.advanceBy(Duration.ofMillis(10))
        analyzer.analyze(Frame(100, 100))
        // With the parse done and the clock moved on, the analyzer takes frames again.
        assertTrue(crops.size == 2)
    }
}
