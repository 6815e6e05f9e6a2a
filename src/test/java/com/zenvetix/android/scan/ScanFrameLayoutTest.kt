/*
 * Runs ScanFrameLayout inside a Robolectric ComponentActivity. cameraSees supplies the camera
 * image, written by CodeFrame with codes drawn at given pixel boxes. Results and logs go into
 * lists guarded by synchronized, and firstResult waits up to 5 s on the real clock for the first
 * result. Tests set the scan config before start; some change a setting, then stop and start
 * again. They cover where a code must sit to be read, skip, gap time and shake pausing, torch and
 * focus, drawing the scan box, photo and video capture, a second decoder, strict mode, clamping a
 * tall box, and decoding a picture.
 */
package com.zenvetix.android.scan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.example.cabinet.testing.CodeFrame
import com.example.cabinet.testing.cameraSees
import com.example.cabinet.testing.idleUntil
import com.google.zxing.BarcodeFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.video.VideoRecordEvent
import com.zenvetix.android.scan.camera.CameraXManager
import com.zenvetix.android.scan.camera.JTCameraXConfig
import com.zenvetix.android.scan.camera.RecordVideoListener
import com.zenvetix.android.scan.decoder.IDecoder
import androidx.camera.core.ImageProxy
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ScanFrameLayoutTest {

    /**
     * Each entry pairs the codes with the optional bitmap. toList copies the codes, since the
     * callback is handed a mutable list.
     */
    private val results = mutableListOf<Pair<List<String>, Bitmap?>>()
    /**
     * Failures are stored with a "failure " prefix; log messages are stored bare, so the strict
     * test can match the log's start.
     */
    private val logs = mutableListOf<String>()
    /**
     * Set by layout; tearDown only stops it if the test built one.
     */
    private lateinit var scan: ScanFrameLayout

    private val callBack = object : ScanResultCallBack {
        override fun onResult(result: MutableList<String>, bitmap: Bitmap?) {
            synchronized(results) { results += result.toList() to bitmap }
        }
        override fun onFailure(throwable: Throwable?, errorMsg: String?) { synchronized(logs) { logs += "failure $errorMsg" } }
        override fun onLog(throwable: Throwable?, errorMsg: String?) { synchronized(logs) { logs += "$errorMsg" } }
    }

    /**
     * The layout fills the activity's content, so the scan box is placed against a full-size
     * preview.
     */
    private fun layout(): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        scan = ScanFrameLayout(activity)
        activity.setContentView(scan, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        scan.setScanResultCallBack(callBack)
        return activity
    }

    private fun firstResult(): Pair<List<String>, Bitmap?>? {
        // Returns null when nothing arrived within 5 s, which some tests assert to show no result.
        idleUntil(5000) { synchronized(results) { results.isNotEmpty() } }
        return synchronized(results) { results.firstOrNull() }
    }

    @After
    fun tearDown() {
        // Stops the scan after each test that built one.
        if (::scan.isInitialized) scan.stop()
    }

    @Test
    fun aQrCodeInTheScanBoxIsReportedWithItsBitmap() {
        val activity = layout()
        // A QR code drawn at x 100, y 20, 120 px square, near the top of the frame.
        cameraSees(CodeFrame().code("cabinet-qr", BarcodeFormat.QR_CODE, 100, 20, 120, 120).write("qr-top"))
        scan.setScanConfig(1)
        // With this on, each result carries the frame bitmap.
        scan.setScanWithBitmap(true)
        scan.start(activity.application)
        val (codes, bitmap) = firstResult()!!
        assertEquals(listOf("cabinet-qr"), codes)
        assertNotNull(bitmap)
    }

    @Test
    fun aCode128OutsideTheBoxIsReadOnlyFullScreen() {
        val activity = layout()
        // The Code 128 sits low in the frame, at y 300.
        cameraSees(CodeFrame().code("CAB-128", BarcodeFormat.CODE_128, 20, 300, 280, 80).write("code128-low"))
        scan.setScanConfig(0)
        scan.start(activity.application)
        // With the boxed scan nothing arrives within 5 s, so the low code lies outside the box.
        assertNull(firstResult())

        // Full-screen decoding set on the running scan reads the whole frame and finds the code
        // without a restart.
        scan.setFullScreenDecode(true)
        assertEquals(listOf("CAB-128"), firstResult()!!.first)
    }

    /**
     * Getters, so each use writes a fresh frame file.
     */
    private val qr get() = CodeFrame().code("cabinet-qr", BarcodeFormat.QR_CODE, 100, 20, 120, 120).write("qr-top")
    /**
     * This Code 128 sits at y 40, near the top, unlike the low one above.
     */
    private val code128 get() = CodeFrame().code("CAB-128", BarcodeFormat.CODE_128, 20, 40, 280, 80).write("code128-top")

    private fun count() = synchronized(results) { results.size }

    /** Lets the camera run for a while on the real clock. */
    private fun runFor(millis: Long) = idleUntil(millis) { false }

    @Test
    fun skipGapTimeAndShakePauseTheResults() {
        val activity = layout()
        cameraSees(qr)
        scan.setScanConfig(1)
        // With skip on, no result is delivered at all.
        scan.setSkip(true)
        // Gap time holds back a result within 5000 ms of the previous one.
        scan.setGapTime(5000)
        scan.start(activity.application)
        runFor(400)
        assertEquals(0, count())

        scan.setSkip(false)
        // The clock moves past the gap, so a result can come once skip is off.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        assertNotNull(firstResult())
        runFor(300)
        // The same QR stays in view, yet gap time holds the second result back.
        assertEquals("gap time holds the next one back", 1, count())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        // Moving the clock past the gap again lets the second result through.
        assertTrue(idleUntil { count() == 2 })

        val sensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Adds an accelerometer to the shadow sensor manager, so openShakeMonitor has a sensor to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // Shake monitoring starts on the running scan.
        scan.openShakeMonitor()
        fun shake(x: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!)
                .setValues(floatArrayOf(x, 0f, 0f)).build())
        // The first reading is the baseline. After 510 ms, a change of 30 counts as a shake, and
        // results stay paused even once the gap has passed.
        shake(0f)
        Thread.sleep(510)
        // A change of 30 from the baseline reads as a shake.
        shake(30f)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        runFor(300)
        // The count stays at two after the shake.
        assertEquals("shaking pauses the scan", 2, count())
    }

    @Test
    fun shakeMonitorReportsOnlyAFastEnoughChange() {
        val seen = mutableListOf<Boolean>()
        // Built directly and fed events by hand, so no sensor manager is involved.
        val monitor = com.zenvetix.android.scan.utils.ShakeMonitor(Robolectric.buildActivity(ComponentActivity::class.java).get()) { seen += it }
        fun event(x: Float) = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(x, 0f, 0f)).build()
        // Traced: 20 is the first reading (false); 40 arrives too soon and is not reported; 20.5
        // differs by 0.5 (false); 0.5 differs by 20 (true).
        monitor.onSensorChanged(event(20f))
        monitor.onSensorChanged(event(40f))
        Thread.sleep(510)
        monitor.onSensorChanged(event(20.5f))
        Thread.sleep(510)
        monitor.onSensorChanged(event(0.5f))
        // Three reports for four readings, since the early one gives none.
        assertEquals("first reading, one too soon, a small change, a big one", listOf(false, false, true), seen)
    }

    @Test
    fun torchAndFocusReachTheCamera() {
        val activity = layout()
        cameraSees(qr)
        // Auto focus with a 500 ms gap.
        scan.setAutoFocus(true, 500)
        scan.start(activity.application)
        // The camera binds later than start, so the test polls for it.
        assertTrue(idleUntil { scan.cameraXManager?.camera != null })
        // The test camera's control records torch state and every focus action.
        val control = scan.cameraXManager!!.camera!!.cameraControl
        scan.openFlash()
        assertTrue(control.isTorchOn)
        scan.closeFlash()
        assertFalse(control.isTorchOn)

        // Focus actions before this point are set aside.
        val ticks = control.focusActions.size
        // 2100 ms of main-looper time gives two automatic focus actions, because the 500 ms
        // request is raised to the 1000 ms floor; autoCancelMillis carries that gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val auto = control.focusActions.drop(ticks)
        assertEquals(2, auto.size)
        assertEquals("the gap has a 1000 ms floor", 1000L, auto[0].autoCancelMillis)

        // A touch at (160, 40) on the container focuses the camera there.
        scan.containerView!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160f, 40f, 0))
        val touched = control.focusActions.last().point
        val preview = scan.surfaceView!!
        // The focus point is normalized to the preview size: x is 160 divided by the preview
        // width, y is 40 divided by the height.
        assertEquals(160f / preview.width, touched.x, 0.001f)
        assertEquals(40f / preview.height, touched.y, 0.001f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFrameAndTheTipAreDrawnOverTheBackdrop() {
        // Native graphics mode makes draw produce real pixels that can be read back.
        val view = ScanAreaView(RuntimeEnvironment.getApplication(), 100, 60, 200, 4, Color.GREEN, Color.TRANSPARENT, 4, 0, 0, 0, true, "请对准条码")
        // Measured and laid out at 320×480 so that draw has a size.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 320, 480)
        val bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The two probes at x 55 and 57 fall on the frame line's outer and inner halves, so the
        // line covers both.
        assertEquals("the frame's outer half", Color.GREEN, bitmap.getPixel(55, 200))
        assertEquals("the frame's inner half", Color.GREEN, bitmap.getPixel(57, 200))
        // The tip text is drawn in white somewhere in rows 300 to 479.
        assertTrue("the tip in white", (300 until 480).any { y -> (0 until 320).any { x -> bitmap.getPixel(x, y) == Color.WHITE } })
    }

    @Test
    fun photosAndVideosAreWrittenToFiles() {
        val activity = layout()
        cameraSees(qr)
        val events = mutableListOf<String>()
        // A second manager on the same preview with image capture and video recording on, driven
        // directly, not through the layout.
        val manager = CameraXManager(scan.surfaceView!!, activity.application, JTCameraXConfig(takeImage = true, recordVideo = true), callBack)
        manager.init()
        // init binds the camera later, so the test polls for it.
        assertTrue(idleUntil { manager.camera != null })

        val photo = File(activity.cacheDir, "photo.png")
        manager.takePhoto(photo, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) { synchronized(events) { events += "photo" } }
            override fun onError(exception: ImageCaptureException) { synchronized(events) { events += "photo error" } }
        })
        // The save callback may run on another thread, hence the lock and the poll.
        assertTrue(idleUntil { synchronized(events) { events.contains("photo") } })
        assertTrue(photo.length() > 0)

        val listener = object : RecordVideoListener {
            override fun start(event: VideoRecordEvent) { events += "start" }
            override fun success(event: VideoRecordEvent) { events += "success" }
            override fun error(errorCode: Int, cause: Throwable?, event: VideoRecordEvent?) { events += "error $errorCode" }
        }
        val video = File(activity.cacheDir, "video.mp4")
        // Without the RECORD_AUDIO permission, takeVideo reports error -1 at once instead of
        // recording.
        manager.takeVideo(activity, video, listener)
        assertEquals("error -1", events.last())
        // With the permission granted, the same call starts recording.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        manager.takeVideo(activity, video, listener)
        // Recording reports start, then success, and the file has content.
        assertTrue(idleUntil { events.takeLast(2) == listOf("start", "success") })
        assertTrue(video.length() > 0)
        // The manager is stopped, then destroyed.
        manager.stop()
        manager.destroy()
    }

    @Test
    fun anotherDecoderIsCheckedAgainstTheDefaultOne() {
        val activity = layout()
        cameraSees(code128)
        var answer = listOf("other")
        // answer is read on each frame, so changing it during the run changes what the other
        // decoder says.
        scan.setOtherDecoder(object : IDecoder {
            override fun decodeBitmap(bitmap: Bitmap): List<String>? = null
            override fun getResult(image: ImageProxy, flag: Boolean, left: Int, top: Int, right: Int, bottom: Int) = answer
            override fun release() {}
        })
        // With quick mode off and the other decoder in use, a result is delivered only when both
        // decoders agree.
        scan.setScanConfig(0, quickMode = false, isUseOtherDecoder = true)
        scan.start(activity.application)
        runFor(400)
        // "other" never matches CAB-128, so nothing is delivered.
        assertEquals("the two decoders disagree", 0, count())
        answer = listOf("CAB-128")
        assertEquals(listOf("CAB-128"), firstResult()!!.first)

        val bare = ScanFrameLayout(activity)
        // On a fresh layout with no other decoder set, asking to use one throws with this message.
        assertEquals("you must setOtherDecoder() method before call this method!!!",
            runCatching { bare.setScanConfig(0, true, true) }.exceptionOrNull()!!.message)
    }

    @Test
    fun strictModeRefusesTwoDifferentCodes() {
        val activity = layout()
        // Two QR codes side by side, each 140 px, both inside the 320-wide frame.
        val two = CodeFrame().code("first", BarcodeFormat.QR_CODE, 10, 10, 140, 140)
            .code("second", BarcodeFormat.QR_CODE, 170, 10, 140, 140).write("two-qr")
        cameraSees(two)
        // Strict mode is set before start, along with full-screen decoding.
        scan.setScanConfig(1)
        // The whole frame, so that both codes are read whether or not the scan box is laid out yet.
        scan.setFullScreenDecode(true)
        // With strict mode on, a frame with two different codes gives no result.
        scan.setScanDecoderStrict(true)
        scan.start(activity.application)
        runFor(500)
        assertEquals(0, count())
        // In place of a result, a log entry with this prefix is written.
        assertTrue(synchronized(logs) { logs.any { it.startsWith("错扫") } })

        // Strict mode is changed between a stop and a start.
        scan.stop()
        scan.setScanDecoderStrict(false)
        scan.start(activity.application)
        // Without strict mode, both codes come back in a single result; order is not checked.
        assertEquals(setOf("first", "second"), firstResult()!!.first.toSet())
    }

    @Test
    fun aTallScanBoxIsClampedToThePreview() {
        val activity = layout()
        // The QR sits at y 330, low in the frame.
        cameraSees(CodeFrame().code("low", BarcodeFormat.QR_CODE, 100, 330, 120, 120).write("qr-low"))
        scan.setScanConfig(1)
        scan.start(activity.application)
        runFor(300)
        // The default box misses the low code.
        assertEquals(0, count())
        // A huge height is clamped to the preview. After the restart the box reaches the low code.
        scan.setScanAreaHeight(100_000)
        scan.stop()
        scan.start(activity.application)
        // The low code is now read.
        assertEquals(listOf("low"), firstResult()!!.first)
    }

    @Test
    fun aPictureDecodesOffTheMainThread() {
        val activity = layout()
        cameraSees(qr)
        scan.setScanConfig(1)
        scan.start(activity.application)
        // getDecoder returns null until the scan has set up its decoder, so the test polls.
        assertTrue(idleUntil { scan.getDecoder() != null })
        var decoded: List<String>? = null
        // decodeBitmap runs on a worker thread, joined before the check, and returns the code
        // drawn in the picture.
        thread { decoded = scan.getDecoder()!!.decodeBitmap(CodeFrame().code("picture", BarcodeFormat.QR_CODE, 50, 50, 200, 200).bitmap()) }.join()
        assertEquals(listOf("picture"), decoded)
    }
}
