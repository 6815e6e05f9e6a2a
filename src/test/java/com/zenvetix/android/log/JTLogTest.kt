/*
 * Checks JTLog's file logging under Robolectric. Lines go to daily files named
 * <prefix>_log_<yyyyMMdd>.xlog under filesDir/jtAppLog. The tests cover level filtering, the extra
 * field, the process check, pruning of dated files and JTrack's separate track files. setUp wipes
 * both folders and resets the extra, so no test sees another test's lines.
 */
package com.zenvetix.android.log

import android.app.Application
import com.example.cabinet.testing.idleUntil
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class JTLogTest {

    private lateinit var app: Application
    private val today: String = SimpleDateFormat("yyyyMMdd").format(Date())

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "jtAppLog").deleteRecursively()
        File(app.filesDir, "jtAppTrack").deleteRecursively()
        JTLog.setExtra("")
    }

    private fun logFile(prefix: String) = File(app.filesDir, "jtAppLog/${prefix}_log_$today.xlog")

    @Test
    fun initWritesLevelledLinesIntoTheDailyFile() {
        // With level 2, the expectations show verbose and debug dropped while info and above are
        // kept. ignoreProcess lets the Robolectric process log.
        JTLog.init(app, LogConfig(namePrefix = "lv", level = 2), LogPublicField("key"), ignoreProcess = true)
        JTLog.v("T", "verbose %d", 1)
        JTLog.d("T", "debug")
        JTLog.i("T", "info %s", "x")
        // With no arguments, the message must appear literally, so the lone % is not treated as a
        // format.
        JTLog.w("T", "warn 100%")
        // An extra set after init appears in later lines after the tag, as "[T][user=7]".
        JTLog.setExtra("user=7")
        JTLog.e("T", "error")
        JTLog.printErrStackTrace("T", IllegalStateException("boom"), "failed")

        val text = logFile("lv").readText()
        assertFalse(text.contains("verbose"))
        assertFalse(text.contains("debug"))
        assertTrue(text.contains("[I]") && text.contains("info x"))
        assertTrue(text.contains("warn 100%"))
        assertTrue(text.contains("[E]") && text.contains("[T][user=7] error"))
        // The message and the exception text are expected to be joined by two spaces.
        assertTrue(text.contains("failed  java.lang.IllegalStateException: boom"))
    }

    @Test
    fun initSkipsAnotherProcessUnlessAsked() {
        // Without ignoreProcess this init leaves logging off in the test process, so no file is
        // created.
        JTLog.init(app, LogConfig(namePrefix = "other"), LogPublicField("not-this-process"))
        JTLog.i("T", "line")
        assertFalse(logFile("other").exists())
    }

    @Test
    fun deleteFilesRemovesFilesAtOrBeforeTheCutOff() {
        val dir = File(app.filesDir, "cut").apply { mkdirs() }
        fun day(offset: Int): String {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -offset)
            return SimpleDateFormat("yyyyMMdd").format(calendar.time)
        }
        // With a cutoff of 3 days, the files 3 and 4 days old go, while today's and the one 2 days
        // old stay. Names that do not match the prefix, or carry no parseable date, are left
        // alone.
        val names = listOf(0, 2, 3, 4).map { "p_log_${day(it)}.xlog" } + "notes.txt" + "p_log_bad.xlog"
        names.forEach { File(dir, it).writeText("x") }

        JTLog.deleteFiles(dir, 3, "p_log")
        // Deletion runs asynchronously, so the test waits for the two old files to vanish.
        idleUntil { !File(dir, names[2]).exists() && !File(dir, names[3]).exists() }

        assertEquals(listOf(names[0], names[1], "notes.txt", "p_log_bad.xlog").sorted(), dir.list()!!.sorted())
    }

    @Test
    fun trackEventsGoToTheirOwnFileAndToTheLogWithNoTrack() {
        JTLog.init(app, LogConfig(namePrefix = "tr"), LogPublicField("key"), ignoreProcess = true)
        JTrack.onEvent("Click", "first")
        // The third argument also sends the event to the main log, as "[Click] second". The first
        // event stays only in the track file.
        JTrack.onEvent("Click", "second", true)

        val track = File(app.filesDir, "jtAppTrack/tr_track_$today.xlog").readText()
        assertTrue(track.contains("first") && track.contains("second"))
        val log = logFile("tr").readText()
        assertFalse(log.contains("first"))
        assertTrue(log.contains("[Click] second"))
    }
}
