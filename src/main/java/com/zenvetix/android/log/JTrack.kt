/*
 * Records tracking events through a separate Xlog-backed LogInstance into the jtAppTrack folder,
 * and reuses JTLog for pruning and uploading. JTLog.init calls init after the native libraries are
 * loaded; until then instance is null and events are dropped on the track side. Every event is
 * flushed synchronously.
 */
package com.zenvetix.android.log

import android.app.Application
import android.content.Context
import com.tencent.mars.xlog.Xlog
import java.io.File

/**
 * 埋点封装类
 */
object JTrack {

    /**
     * Stays null until init, and every use goes through a safe call.
     */
    private var instance: LogInstance? = null

    private val TAG = JTrack::class.java.simpleName

    @JvmStatic
    fun init(application: Application, config: LogConfig) {

        val logPath = application.filesDir.absolutePath + File.separator + DIRECTORY_NAME

        instance = LogInstance(Xlog(), config.level, 0, "", logPath, "${config.namePrefix}_track", config.cacheDays)
        instance?.setConsoleLogOpen(config.consoleLogOpen)

        // The JTLog extra string is also attached to tracking entries.
        instance?.i(JTLog.extra, TAG, "track init success")

        JTLog.deleteFiles(File(logPath), config.cacheDays, "${config.namePrefix}_track")
    }

    @JvmStatic
    fun onEvent(tag: String, desc: String?) {
        // Defaults noTrack to false, so the event is not copied to the main log.
        onEvent(tag, desc, false)
    }
    /**
     * 上传埋点日志
     * */
    @JvmStatic
    fun upload(context: Context, date: String? = null, isToast: Boolean = false, filterToday: Boolean = true, deleteAfterUpload: Boolean = true) {
        // Unlike JTLog.upload, deleteAfterUpload defaults to true for tracking files.
        JTLog.upload(context, date, isToast, filterToday, deleteAfterUpload, DIRECTORY_NAME)
    }

    @JvmStatic
    fun onEvent(tag: String, desc: String?, noTrack: Boolean) {
        instance?.i(JTLog.extra, tag, desc)
        // Flushing after each event puts it on disk before onEvent returns.
        instance?.appenderFlushSync()
        // When noTrack is true, the same event is also written to the main JTLog log.
        if (noTrack) JTLog.i(tag, desc)
    }

    private const val DIRECTORY_NAME = "jtAppTrack"
}
