/*
 * Runs library calls (logging, tracking, uploads, downloads, request signing, console manager
 * queries and options, and the scan view's camera) from a script under Robolectric, and prints
 * each result. run splits each line into words, and step dispatches on the first word.
 * Asynchronous calls report through callbacks that set a local flag or value. await pumps the main
 * looper until that flag is set or ten seconds pass, then prints any new toast. The scan view from
 * scan.start is kept in scan for the torch, decode, photo and video steps. capture builds a second
 * camera on that view's surface on first use, so scan.start must run before scan.photo or
 * scan.video.
 */
package com.example.cabinet.examples

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.video.VideoRecordEvent
import androidx.fragment.app.FragmentActivity
import com.zenvetix.android.scan.ScanFrameLayout
import com.zenvetix.android.scan.ScanResultCallBack
import com.zenvetix.android.scan.camera.CameraXManager
import com.zenvetix.android.scan.camera.JTCameraXConfig
import com.zenvetix.android.scan.camera.RecordVideoListener
import com.google.gson.Gson
import com.zenvetix.android.download.DownloadListener
import com.zenvetix.android.download.DownloadManager
import com.zenvetix.android.http.utils.SignParamsUtil
import com.zenvetix.android.log.JTLog
import com.zenvetix.android.log.JTrack
import com.zenvetix.android.log.LogConfig
import com.zenvetix.android.log.LogPublicField
import com.zenvetix.android.update.AbsTerminalHttpCallback
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.ConsultativeRecordReq
import com.zenvetix.android.update.bean.TerminalOptionsBean
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Runs the libraries' own calls (log, track, upload, download, signing, the console manager's
 * queries and options, the scan view with the stand-in camera) under Robolectric, one script line a step, and prints what each returned. Usage: LibrariesExample <script>; the
 * backend stand-in must be running (see README).
 */
@RunWith(RobolectricTestRunner::class)
class LibrariesExample {

    /**
     * Read on each use from Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Toast count already reported, so await prints only newer toasts.
     */
    private var toasts = 0
    /**
     * A plain FragmentActivity, created on first use, that the console and video calls receive.
     */
    private val activity: FragmentActivity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }
    /**
     * The singleton, read on each use, so options changes made by earlier steps are visible.
     */
    private val console get() = TerminalConsoleManager.instance
    /**
     * Set by scan.start. Later steps dereference it with !!, so they throw until then; run catches
     * and prints that.
     */
    private var scan: ScanFrameLayout? = null

    /** A camera with photo and video on, beside the scan view's (which has neither). */
    private val capture by lazy {
        // Grants the audio permission before the camera is built, since this configuration records
        // video.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // Image analysis is off and photo and video are on, using the surface of the scan view
        // made by scan.start.
        CameraXManager(scan!!.surfaceView!!, app, JTCameraXConfig(openImageAnalysis = false, takeImage = true, recordVideo = true)).also {
            it.init()
            // Blocks, with the looper pumping, until init has produced a camera or ten seconds
            // pass.
            await { it.camera != null }
        }
    }
    /**
     * A synchronized list, so scan callbacks can append from any thread while await reads it.
     */
    private val scanned = java.util.Collections.synchronizedList(mutableListOf<String>())

    /**
     * Only the app key and secret vary between option sets; the other fields are fixed.
     */
    private fun options(appKey: String, secret: String) = TerminalOptionsBean(
        productCode = "cabinet", appCode = "cabinet-android", version = "1.0.0",
        deviceNumber = "example-device", appKey = appKey, appSecret = secret
    )

    /** A callback that prints the answer as JSON, waited for by [call]. */
    private fun <T> call(start: (AbsTerminalHttpCallback<T>) -> Unit) {
        // Set by either outcome, so await ends on success or failure alike.
        var answered = false
        start(object : AbsTerminalHttpCallback<T>() {
            // The result is printed as Gson JSON; a null result prints as null.
            override fun onSuccess(data: T?) = println("  ok ${Gson().toJson(data)}").also { answered = true }
            override fun onFailed(code: Int?, error: String?) = println("  fail $code $error").also { answered = true }
        })
        // Waits until either callback has run, or ten seconds pass.
        await { answered }
    }

    /** Runs the main looper until [done] or ten seconds, then prints the new toasts. */
    private fun await(done: () -> Boolean) {
        // A ten-second deadline in wall-clock time.
        val end = System.currentTimeMillis() + 10_000
        // done is checked before each idle, so a condition that is already true skips the loop.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle runs posted work even after a timeout or an early finish.
        shadowOf(Looper.getMainLooper()).idle()
        // Prints only the latest toast's text, however many appeared.
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
    }

    private fun step(words: List<String>) {
        // Today's date as eight digits, year first.
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // Any occurrence of "today" inside an argument becomes that date, so "log.upload today"
        // uploads today's file.
        val arg = { i: Int -> words.getOrElse(i) { "" }.replace("today", today) }
        when (words[0]) {
            "log.init" -> {
                // The prefix and the public field both take the first argument. The level must
                // parse as an Int, or the step throws.
                JTLog.init(app, LogConfig(namePrefix = arg(1), level = arg(2).toInt(), consoleLogOpen = true), LogPublicField(arg(1)), ignoreProcess = true)
                // Prints the directory the log steps read from.
                println("  log files in ${File(app.filesDir, "jtAppLog")}")
            }
            "log" -> {
                // The message is every word from the fourth on, joined with single spaces.
                val message = words.drop(3).joinToString(" ")
                // Any level letter other than v, d, i or w logs as an error.
                when (arg(1)) {
                    "v" -> JTLog.v(arg(2), message)
                    "d" -> JTLog.d(arg(2), message)
                    "i" -> JTLog.i(arg(2), message)
                    "w" -> JTLog.w(arg(2), message)
                    else -> JTLog.e(arg(2), message)
                }
            }
            "log.extra" -> JTLog.setExtra(words.drop(1).joinToString(" "))
            "log.error" -> JTLog.printErrStackTrace(arg(1), IllegalStateException(words.drop(2).joinToString(" ")), "caught")
            "log.show" -> File(app.filesDir, "jtAppLog").listFiles()!!.sorted().forEach { file ->
                println("  ${file.name}:")
                // Lines that begin with a tab are left out of the printout.
                file.readLines().filter { !it.startsWith("\t") }.forEach { println("    $it") }
            }
            "track" -> JTrack.onEvent(arg(1), words.drop(2).joinToString(" "), false)
            "log.upload" -> {
                // Completion is seen only as a new toast, so the count before the upload is the
                // baseline.
                val before = ShadowToast.shownToastCount()
                // An empty date argument passes null for the date.
                JTLog.upload(app, date = arg(1).ifEmpty { null }, isToast = true)
                await { ShadowToast.shownToastCount() > before }
            }
            "track.upload" -> {
                val before = ShadowToast.shownToastCount()
                JTrack.upload(app, date = arg(1).ifEmpty { null }, isToast = true)
                await { ShadowToast.shownToastCount() > before }
            }
            "log.uploadFile" -> {
                var result: String? = null
                // The callback records success and message, and await waits for it.
                JTLog.upload(File(app.filesDir, "jtAppLog/${arg(1)}")) { message, success -> result = "$success $message" }
                await { result != null }
                println("  callback: $result")
            }
            "download" -> {
                var finished = false
                // The target path is relative to the app's files directory.
                val target = File(app.filesDir, arg(2))
                val task = DownloadManager.getInstance().download(app, arg(1), target.path, object : DownloadListener {
                    // Starting at -1 makes the first print come once now reaches about a quarter
                    // of max. With max 1000, the first print is at now 249 or more, the next at
                    // 250 or more past that, and always at now == max.
                    var last = -1L
                    override fun repeat() = println("  repeat")
                    override fun complete() { println("  complete: ${target.length()} bytes"); finished = true }
                    override fun onProgress(max: Long, now: Long) {
                        if (now == max || now - last >= max / 4) println("  progress $now/$max").also { last = now }
                    }
                    // A failure also ends the wait, like completion.
                    override fun onFail(msg: String) { println("  fail: $msg"); finished = true }
                })
                // When download returns null, nothing is awaited.
                if (task != null) await { finished }
            }
            "sign.two", "sign.one" -> {
                // The body is every word from the fifth on; only POST sends it, as JSON, and other
                // methods send no body.
                val body = words.drop(4).joinToString(" ")
                val request = Request.Builder().url(arg(2))
                    .method(arg(1), if (arg(1) == "POST") body.toRequestBody("application/json".toMediaType()) else null).build()
                // Both sign variants get the third argument and a fixed secret; sign.two picks
                // signTypeTwo, the other picks signTypeOne.
                val sign = if (words[0] == "sign.two") SignParamsUtil.signTypeTwo(request, arg(3), "example-secret")
                else SignParamsUtil.signTypeOne(request, arg(3), "example-secret")
                println("  tmpSign $sign")
            }
            "console.init" -> {
                // The environment is set before init, so baseUrl printed after init reflects it.
                console.setCurrentEnv(2)
                console.init(activity, options(arg(1), arg(2)))
                println("  base url ${console.baseUrl}")
            }
            "console.checkUpdateOnly" -> {
                // Stays null until the callback answers, which is what await waits for.
                var viable: Boolean? = null
                console.checkUpdateOnly(activity) { viable = it }
                await { viable != null }
                println("  viable $viable")
            }
            "console.checkUpdateOnlyStatus" -> {
                // Set after the status is printed as JSON.
                var answered = false
                console.checkUpdateOnlyStatus(activity) { println("  ${Gson().toJson(it)}"); answered = true }
                await { answered }
            }
            "console.downloadUrl" -> call { console.getDownloadUrl(activity, it) }
            "console.versionHistory" -> call { console.versionHistory(activity, arg(1).toInt(), arg(2).toInt(), listener = it) }
            "console.startPage" -> call { console.getStartPageInfo(activity, it) }
            "console.documents" -> call { console.queryDocumentList(activity, it) }
            "console.document" -> call { console.queryDocumentDetail(activity, arg(1), it) }
            "console.agreements" -> call { console.queryConsultativeByProductCode(activity, it) }
            "console.saveRecord" -> call<Any?> {
                // The saved record is built from the first argument, the current time, then the
                // second and third arguments.
                console.saveConsultativeOperationRecord(activity, mutableListOf(ConsultativeRecordReq(arg(1), TimeNow.text(), arg(2), arg(3))), it)
            }
            "console.feedback" -> call { console.saveProblemFeedback(activity, arg(1), "example-user", TimeNow.text(), arg(2), words.drop(3).joinToString(" "), it) }
            "console.addOptions" -> console.addOptions(arg(1), options(arg(2), arg(3)))
            "console.changeOptions" -> console.changeOptions(arg(1)).also { println("  appKey ${console.appKey}") }
            "console.changeMainOptions" -> console.changeMainOptions().also { println("  appKey ${console.appKey}") }
            "console.removeOptions" -> console.removeOptions(arg(1))
            "scan.start" -> {
                // scan.start <qr|code128> <full|box> <frame image>...: the stand-in camera shows the frames.
                System.setProperty("camera.frames", words.drop(3).joinToString(File.pathSeparator) { File(it).absolutePath })
                // A separate ComponentActivity hosts the scan view as its content.
                val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
                scan = ScanFrameLayout(host).apply {
                    host.setContentView(this)
                    setScanResultCallBack(object : ScanResultCallBack {
                        override fun onResult(result: MutableList<String>, bitmap: android.graphics.Bitmap?) {
                            // A result is recorded as the list, plus the bitmap's size when one
                            // came with it.
                            scanned += "$result${if (bitmap != null) " with a ${bitmap.width}x${bitmap.height} bitmap" else ""}"
                        }
                        override fun onFailure(throwable: Throwable?, errorMsg: String?) { scanned += "failure $errorMsg" }
                        override fun onLog(throwable: Throwable?, errorMsg: String?) {}
                    })
                    // "qr" selects config 1; any other value selects 0.
                    setScanConfig(if (arg(1) == "qr") 1 else 0)
                    setFullScreenDecode(arg(2) == "full")
                    // Asks for a bitmap with each result, so the printout shows its size.
                    setScanWithBitmap(true)
                    // Starts scanning with the host's application.
                    start(host.application)
                }
                // Waits for the first result or failure, or ten seconds.
                await { scanned.isNotEmpty() }
                println("  scanned ${scanned.firstOrNull()}")
                // Cleared so the next scan.start waits for its own result.
                scanned.clear()
            }
            "scan.torch" -> scan!!.run {
                if (arg(1) == "on") openFlash() else closeFlash()
                // Reads the torch state back from the camera, or prints null when there is no
                // camera yet.
                println("  torch ${cameraXManager?.camera?.cameraControl?.isTorchOn}")
            }
            "scan.decodeBitmap" -> {
                // Reads the image on the JVM with ImageIO as ARGB ints, row by row, and keeps the
                // image for its size.
                val pixels = javax.imageio.ImageIO.read(File(arg(1))).let { it.getRGB(0, 0, it.width, it.height, null, 0, it.width) to it }
                // Builds an ARGB_8888 bitmap of the same size from those pixels.
                val bitmap = android.graphics.Bitmap.createBitmap(pixels.first, pixels.second.width, pixels.second.height, android.graphics.Bitmap.Config.ARGB_8888)
                var decoded: List<String>? = null
                // Decodes on a new thread and joins it, so the step blocks until decoding ends. A
                // null decoder leaves null.
                kotlin.concurrent.thread { decoded = scan!!.getDecoder()?.decodeBitmap(bitmap) }.join()
                println("  decoded $decoded")
            }
            "scan.photo" -> {
                var saved: String? = null
                // The photo is written into the app's cache directory under the given name.
                capture.takePhoto(File(app.cacheDir, arg(1)), object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) { saved = "saved ${outputFileResults.savedUri}" }
                    override fun onError(exception: ImageCaptureException) { saved = "error ${exception.message}" }
                })
                // Waits for the saved or error callback.
                await { saved != null }
                println("  $saved")
            }
            "scan.video" -> {
                val events = java.util.Collections.synchronizedList(mutableListOf<String>())
                // The video file goes into the app's cache directory.
                val file = File(app.cacheDir, arg(1))
                capture.takeVideo(activity, file, object : RecordVideoListener {
                    override fun start(event: VideoRecordEvent) { events += "start" }
                    // Records the file's length at the moment success is reported.
                    override fun success(event: VideoRecordEvent) { events += "success, ${file.length()} bytes" }
                    override fun error(errorCode: Int, cause: Throwable?, event: VideoRecordEvent?) { events += "error $errorCode ${cause?.message}" }
                })
                // "start" alone does not end the wait; the first success or error does.
                await { events.any { it != "start" } }
                println("  $events")
            }
            "scan.stop" -> scan?.stop()
            else -> println("  unknown step")
        }
    }

    @Test
    fun run() {
        // The script path comes from the property set by main. Blank lines and lines starting with
        // # are skipped.
        File(System.getProperty("example.script")).readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                println("> $line")
                try {
                    // Splits on runs of whitespace, so arguments cannot contain spaces; multi-word
                    // text is rebuilt by joining words.
                    step(line.split(Regex("\\s+")))
                } catch (e: Exception) {
                    // A failing step is printed, and the script goes on with the next line.
                    println("  error: $e")
                }
            }
    }

    private object TimeNow {
        /**
         * Local time as year-month-day, then hours, minutes and seconds.
         */
        fun text(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The test reads the script path from this property.
            System.setProperty("example.script", args[0])
            val result = JUnitCore.runClasses(LibrariesExample::class.java)
            result.failures.forEach { println(it.trace) }
            // Exits with 0 when the run succeeded, else 1, after printing failure traces.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
