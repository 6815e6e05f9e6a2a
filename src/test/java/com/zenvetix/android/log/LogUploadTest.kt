package com.zenvetix.android.log

import android.app.Application
import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.idleUntil
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LogUploadTest {

    @get:Rule
    val backend = BackendRule()

    private lateinit var app: Application
    private lateinit var dir: File

    /**
     * Returns the yyyyMMdd date offset days back in the current default time zone.
     */
    private fun day(offset: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -offset)
        return SimpleDateFormat("yyyyMMdd").format(calendar.time)
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        JTLog.init(app, LogConfig(namePrefix = "up"), LogPublicField("key"), ignoreProcess = true)
        // The folder is emptied after init, so each test sees only the files it writes.
        dir = File(app.filesDir, "jtAppLog").apply { deleteRecursively(); mkdirs() }
    }

    private fun log(offset: Int) = File(dir, "up_log_${day(offset)}.xlog").apply { writeText("lines of ${day(offset)}") }

    private fun uploadedCopy(file: File): ByteArray? {
        // Returns null when nothing has been submitted, before any of the checks run.
        val submission = backend.server.elkSubmissions().lastOrNull() ?: return null
        assertTrue(submission.get("extraParam").asString.contains("fileName:${file.name}"))
        assertEquals("key", JsonParser.parseString(submission.get("commonParam").asString).asJsonObject.get("app_key").asString)
        return backend.server.storedObject(submission.getAsJsonArray("filePaths")[0].asString)
    }

    @Test
    fun uploadSendsOlderDaysThenDeletesThem() {
        val old = log(2)
        val content = old.readBytes()
        val today = log(0)
        File(dir, "notes.txt").writeText("x")

        JTLog.upload(app, isToast = true)

        // Waits for both events, because the deletion and the toast each come only after the
        // upload finishes.
        assertTrue(idleUntil { !old.exists() && ShadowToast.getTextOfLatestToast() != null })
        assertEquals(1, backend.server.elkSubmissions().size)
        assertArrayEquals(content, uploadedCopy(old))
        // With no date, only days before today are sent, so today's file stays.
        assertTrue(today.exists())
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("日志文件信息提交到elk成功"))
    }

    @Test
    fun uploadLeavesOutTheDayItIsNowAfterTheDateChanges() {
        val old = log(2)
        JTLog.upload(app)
        assertTrue(idleUntil { !old.exists() })
        val zone = TimeZone.getDefault()
        val today = day(0)
        try {
            // One of the two zones is always on another date than the one the process started on.
            TimeZone.setDefault(listOf("Etc/GMT+12", "Etc/GMT-14").map { TimeZone.getTimeZone(it) }
                .first { SimpleDateFormat("yyyyMMdd").apply { timeZone = it }.format(Calendar.getInstance().time) != today })
            // This file is named for the new zone's date. The upload is expected to treat that
            // date as today and skip it, which shows the current date is read again on each call.
            val now = log(0)
            JTLog.upload(app, isToast = true)
            assertEquals("没有可上传的文件", ShadowToast.getTextOfLatestToast())
            assertTrue(now.exists())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun uploadByDateTakesOnlyThatDay() {
        val yesterday = log(1)
        val today = log(0)

        // Asking for today's date sends only today's file, even though the default upload would
        // skip it.
        JTLog.upload(app, date = day(0))

        assertTrue(idleUntil { !today.exists() })
        assertTrue(yesterday.exists())
        assertEquals(1, backend.server.elkSubmissions().size)
    }

    @Test
    fun uploadWithNothingToSendSaysSo() {
        File(dir, "notes.txt").writeText("x")
        JTLog.upload(app, date = "19990101", isToast = true)
        // A date with no matching file gets its own message; a non-log file in the folder does not
        // count.
        assertEquals("此日期【19990101】没有日志文件", ShadowToast.getTextOfLatestToast())

        dir.deleteRecursively()
        JTLog.upload(app, isToast = true)
        // With the folder gone, a different message is shown.
        assertEquals("无日志文件", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uploadOfOneFileReportsSuccessAndFailure() {
        val file = log(3)
        var result: Pair<String?, Boolean>? = null
        JTLog.upload(file) { message, success -> result = message to success }
        assertTrue(idleUntil { result != null })
        assertTrue(result!!.second)
        assertFalse(file.exists())

        // Stopping the server makes the next upload fail, and a failed upload must keep its file.
        backend.server.stop()
        val kept = log(4)
        result = null
        JTLog.upload(kept) { message, success -> result = message to success }
        assertTrue(idleUntil { result != null })
        assertFalse(result!!.second)
        assertTrue(kept.exists())
    }

    @Test
    fun trackUploadDeletesTrackFiles() {
        val trackDir = File(app.filesDir, "jtAppTrack").apply { mkdirs() }
        val track = File(trackDir, "up_track_${day(1)}.xlog").apply { writeText("event") }

        // Track files live in jtAppTrack and use the <prefix>_track_<date>.xlog name; the one from
        // yesterday is expected to be sent and deleted.
        JTrack.upload(app)

        assertTrue(idleUntil { !track.exists() })
        assertArrayEquals("event".toByteArray(), uploadedCopy(track))
    }
}
