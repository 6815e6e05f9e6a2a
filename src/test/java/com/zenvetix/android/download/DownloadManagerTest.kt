package com.zenvetix.android.download

import android.app.Application
import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.idleUntil
import com.zenvetix.android.download.db.DbHolder
import com.zenvetix.android.download.db.FileInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executor
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    /**
     * The fixed seed gives the same bytes on every run, and this one array both feeds the served
     * file and is compared with the download.
     */
    private val content = Random(7).nextBytes(300_000)

    @get:Rule
    val backend = BackendRule {
        // The data folder holds only files/big.bin, which the tests fetch at the url below.
        File("target/test-data/download").apply { File(this, "files").mkdirs(); File(this, "files/big.bin").writeBytes(content) }
    }

    private val url = "https://files.example/files/big.bin"
    private lateinit var app: Application
    private lateinit var target: File

    /** Records what the manager tells its listener. */
    class Events : DownloadListener {
        val log = mutableListOf<String>()
        val progress = mutableListOf<Pair<Long, Long>>()
        override fun repeat() { log += "repeat" }
        override fun complete() { log += "complete" }
        override fun onProgress(max: Long, now: Long) { progress += max to now }
        override fun onFail(msg: String) { log += "fail:$msg" }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        target = File(app.filesDir, "big.bin").apply { delete() }
        // Clears any record left for this url and path, under the same digest key the tests later
        // save and read.
        DbHolder(app).deleteFileInfo(DownloadManager.digest(url + target.path))
    }

    @Test
    fun downloadShowsProgressCompletesThenShortcutsARepeat() {
        val events = Events()
        DownloadManager.getInstance().download(app, url, target.path, events)
        assertTrue(idleUntil { events.log.isNotEmpty() })

        assertEquals(listOf("complete"), events.log)
        // The first progress event carries the content length as max and 0 as the current
        // position.
        assertEquals(300_000L to 0L, events.progress.first())
        assertEquals(300_000L to 300_000L, events.progress.last())
        assertArrayEquals(content, target.readBytes())

        val again = Events()
        // A finished download is expected to return no task, report complete at once and send one
        // full progress event.
        assertNull(DownloadManager.getInstance().download(app, url, target.path, again))
        assertEquals(listOf("complete"), again.log)
        assertEquals(listOf(300_000L to 300_000L), again.progress)
    }

    @Test
    fun downloadResumesFromTheSavedLocationWithRange() {
        // Fakes an interrupted download: the first 120,000 bytes are on disk, and a record says
        // the download stopped there. The test expects the first progress at 120,000 and a whole
        // file at the end, so the rest must be appended to the file rather than rewritten.
        target.writeBytes(content.copyOf(120_000))
        DbHolder(app).saveFile(FileInfo(DownloadManager.digest(url + target.path), url, target.path).apply {
            size = 300_000
            downloadLocation = 120_000
        })
        val events = Events()
        DownloadManager.getInstance().download(app, url, target.path, events)
        assertTrue(idleUntil { events.log.isNotEmpty() })

        assertEquals(listOf("complete"), events.log)
        assertEquals(300_000L to 120_000L, events.progress.first())
        assertArrayEquals(content, target.readBytes())
    }

    @Test
    fun savedProgressWithoutTheFileStartsAgain() {
        val id = DownloadManager.digest(url + target.path)
        // The record claims 5,000 bytes, but the file is absent. The download is expected to start
        // at 0, and the stored location should end at 300,000.
        DbHolder(app).saveFile(FileInfo(id, url, target.path).apply { size = 300_000; downloadLocation = 5_000 })
        val events = Events()
        DownloadManager.getInstance().download(app, url, target.path, events)
        assertTrue(idleUntil { events.log.isNotEmpty() })

        assertEquals(300_000L to 0L, events.progress.first())
        assertArrayEquals(content, target.readBytes())
        assertEquals(300_000L, DbHolder(app).getFileInfo(id).downloadLocation)
    }

    @Test
    fun aRunningDownloadIsRepeatedOnceAndCancelOrClearDropsIt() {
        val queued = mutableListOf<Runnable>()
        // The queued executor only collects AsyncTask runnables, so the first task cannot finish
        // before the second request arrives.
        ShadowPausedAsyncTask.overrideExecutor(Executor { queued += it })
        val manager = DownloadManager.getInstance()
        val first = Events()
        val task = manager.download(app, url, target.path, first)
        val second = Events()
        // The same task is returned, and only the second listener hears "repeat".
        assertSame(task, manager.download(app, url, target.path, second))
        assertEquals(listOf("repeat"), second.log)

        manager.cancel(url, target.path)
        // The queued work runs only after the cancel, so the cancelled task must not report
        // anything to the first listener.
        queued.forEach { it.run() }
        // The condition never holds, so this just pumps the main looper for 200 ms.
        idleUntil(200) { false }
        assertTrue(task!!.isCancelled)
        assertEquals(emptyList<String>(), first.log)

        val third = Events()
        val next = manager.download(app, url, target.path, third)
        // After a cancel, the same url and path get a fresh task. The third listener hears nothing
        // because the executor still only queues.
        assertTrue(next !== task && third.log.isEmpty())
        manager.clear()
        assertTrue(next!!.isCancelled)
    }

    @Test
    fun aCancelStopsTheRunningDownload() {
        var reads = 0
        lateinit var task: DownloadTask
        val stack = object : IHttpDownloadStack {
            override fun getContentLength() = 100_000L
            override fun getInputStream() = object : InputStream() {
                override fun read(): Int = 65
                override fun read(b: ByteArray, off: Int, len: Int): Int {
                    // The cancel comes during the second read. reads stays at 2 only if the task
                    // checks cancellation between reads; otherwise the stream would be read 11
                    // times until it returns -1.
                    if (++reads == 2) task.cancel(true)
                    return if (reads > 10) -1 else len
                }
            }
            override fun disconnect() {}
        }
        task = DownloadTask(FileInfo("cancelled", url, target.path), stack, DbHolder(app), Events())
        task.execute()
        assertTrue(idleUntil { task.status == android.os.AsyncTask.Status.FINISHED })
        assertEquals(2, reads)
    }

    @Test
    fun taskResultsReachTheListener() {
        fun run(stack: IHttpDownloadStack): Events {
            val events = Events()
            val info = FileInfo("id-" + stack.hashCode(), url, target.path)
            DownloadTask(info, stack, DbHolder(app), events).execute()
            assertTrue(idleUntil { events.log.isNotEmpty() })
            return events
        }
        class Stack(val length: Long, val body: () -> InputStream) : IHttpDownloadStack {
            var disconnected = false
            override fun getContentLength() = length
            override fun getInputStream() = body()
            override fun disconnect() { disconnected = true }
        }

        val empty = Stack(0) { error("not read") }
        // A content length of 0 must fail before the body is read, and the connection must still
        // be closed.
        assertEquals(listOf("fail:文件大小异常"), run(empty).log)
        assertTrue(empty.disconnected)

        val broken = Stack(10) {
            object : InputStream() {
                var sent = 0
                override fun read(): Int = if (sent++ < 4) 65 else throw IOException("cut")
                /**
                 * Four bytes are delivered and then the stream breaks. The test expects progress
                 * 10 to 4 and a stored location of 4, so partial progress is saved on failure.
                 */
                override fun read(b: ByteArray, off: Int, len: Int): Int = if (sent < 4) super.read(b, off, 4) else throw IOException("cut")
            }
        }
        val events = run(broken)
        assertEquals(listOf("fail:文件下载失败"), events.log)
        assertEquals(10L to 4L, events.progress.last())
        assertEquals(4L, DbHolder(app).getFileInfo("id-" + broken.hashCode()).downloadLocation)

        val missing = Events()
        // The backend has no file at this url, and the download is expected to fail.
        DownloadManager.getInstance().download(app, "https://files.example/files/none.bin", target.path, missing)
        assertTrue(idleUntil { missing.log.isNotEmpty() })
        assertEquals(listOf("fail:文件下载失败"), missing.log)
    }
}
