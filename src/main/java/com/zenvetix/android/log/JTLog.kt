/*
 * Routes every log call through one swappable LogInstance. That instance starts as a DebugLogImpl
 * placeholder and is replaced by an Xlog-backed one once init passes its process check. Each level
 * method formats its message only when arguments are given, and passes along the shared extra
 * string. init also starts JTrack and prunes old .xlog files on a background thread. upload
 * flushes synchronously, picks .xlog files by date or by excluding today, and hands them with
 * publicField to the current LogUploadEngine. Until init succeeds, uploads carry the empty default
 * publicField.
 */
package com.zenvetix.android.log

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.zenvetix.android.log.env.CountryHost
import com.zenvetix.android.log.env.Env
import com.zenvetix.android.log.upload.LogUploadEngine
import com.tencent.mars.xlog.Xlog
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.concurrent.thread
import kotlin.math.absoluteValue

/**
 * 日志功能
 */
@SuppressLint("SimpleDateFormat")
object JTLog {

    /**
     * Tag for JTLog's own messages; internal, so other classes in the module can use it too.
     */
    internal val TAG = JTLog::class.java.simpleName

    /**
     * 全局上下文
     */
    var application: Application? = null
        private set

    /**
     * 上传引擎
     */
    private var uploadEngine = LogUploadEngine()

    /**
     * 实例
     */
    private var instance = LogInstance(DebugLogImpl(), 0, 0, "", "", "", 7)

    /**
     * 公有字段
     */
    private var publicField = LogPublicField("", "")

    /**
     * 环境
     */
    var env = Env.PRO
        private set

    /**
     * 国家
     */
    var countryHost = CountryHost.CN
        private set

    /**
     * 额外信息
     */
    var extra: String = ""
        private set

    /**
     * 关闭Log
     */
    @JvmStatic
    fun appenderClose() {
        instance.appenderClose()
    }

    /**
     * 刷新
     */
    @JvmStatic
    fun appenderFlush() {
        instance.appenderFlush()
    }

    /**
     * 同步刷新
     */
    @JvmStatic
    fun appenderFlushSync() {
        instance.appenderFlushSync()
    }

    /**
     * 调试日志
     */
    @JvmStatic
    fun d(tag: String, format: String?, vararg args: Any?) {
        // Formatting happens only when args is non-empty, so a bare message such as "50%" is
        // logged unchanged, while ("%d%%", 50) becomes "50%"; a null format stays null.
        instance.d(extra, tag, if (args.isNotEmpty()) format?.format(*args) else format)
    }

    /**
     * 错误日志
     */
    @JvmStatic
    fun e(tag: String, format: String?, vararg args: Any?) {
        instance.e(extra, tag, if (args.isNotEmpty()) format?.format(*args) else format)
    }

    /**
     * Returns the absolute hashCode of the current process name as a decimal string. init compares
     * it with the app_key hash, and LogConfig uses it as the default namePrefix.
     */
    @JvmStatic
    fun getProcessNameHashCode(): String {
        // From API 28 the platform call gives the name directly; older versions read it from
        // /proc.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else getProcessName(android.os.Process.myPid())
        return processName.hashCode().absoluteValue.toString()
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline and trims every char up to the space character,
     * which also strips the trailing NUL bytes that cmdline contains. Any failure falls back to
     * "main".
     */
    private fun getProcessName(pid: Int): String {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return "main"
    }

    /**
     * 信息日志
     */
    @JvmStatic
    fun i(tag: String, format: String?, vararg args: Any?) {
        instance.i(extra, tag, if (args.isNotEmpty()) format?.format(*args) else format)
    }

    /**
     * 日志初始化
     */
    @JvmStatic
    fun init(application: Application, config: LogConfig, publicField: LogPublicField, env: Int = Env.PRO, countryHost: CountryHost = CountryHost.CN, ignoreProcess: Boolean = false) {

        // Unless ignoreProcess is set, init continues only when the process-name hash matches the
        // app_key hash, in effect when the process name equals app_key. Every other process
        // returns here with all defaults kept, including the placeholder instance.
        if (!ignoreProcess && getProcessNameHashCode() != publicField.app_key.hashCode().absoluteValue.toString()) return

        // These three are assigned before the try, so they hold even if loading the native
        // libraries or building Xlog fails.
        this.application = application
        this.env = env
        this.countryHost = countryHost

        try {
            /**
             * 加载日志动态库
             */
            System.loadLibrary("c++_shared")
            // c++_shared is loaded before marsxlog; both must succeed before Xlog() is constructed
            // below.
            System.loadLibrary("marsxlog")

            // filesDir/jtAppLog, the same folder that upload reads by default.
            val logPath = application.filesDir.absolutePath + File.separator + DIRECTORY_NAME
            /**
             * 初始化日志封装类
             */
            instance = LogInstance(Xlog(), config.level, 0, "", logPath, "${config.namePrefix}_log", config.cacheDays)
            instance.setConsoleLogOpen(config.consoleLogOpen)
            // publicField is replaced only after the new instance exists, so a failure above
            // leaves the empty default used by uploads.
            this.publicField = publicField

            // This is the first line written through the new Xlog-backed instance.
            i(TAG, "log init success , publicField is $publicField")

            // JTrack gets the same config but writes to its own folder with a _track name suffix.
            JTrack.init(application, config)

            // Pruning runs on its own thread, so init returns without waiting for it.
            deleteFiles(File(logPath), config.cacheDays, "${config.namePrefix}_log")

        } catch (e: Throwable) {
            // If Xlog construction failed, this goes to whichever instance is still current,
            // possibly the placeholder.
            printErrStackTrace(TAG, e, "log init error")
        }
    }

    /**
     * 打印异常
     */
    @JvmStatic
    fun printErrStackTrace(tag: String, throwable: Throwable?, format: String?, vararg args: Any?) {
        // The throwable may be null; message formatting follows the same rule as the level
        // methods.
        instance.printErrStackTrace(extra, tag, throwable, if (args.isNotEmpty()) format?.format(*args) else format)
    }

    /**
     * 设置环境
     */
    @JvmStatic
    fun setEnv(env: Int) {
        JTLog.env = env
        // A fresh engine replaces the old one after env changes; countryHost has no setter and is
        // fixed at init.
        uploadEngine = LogUploadEngine()
    }

    /**
     * 设置额外数据
     */
    @JvmStatic
    fun setExtra(extra: String?) {
        // A null extra is stored as an empty string, but the log line below prints the raw
        // argument, so it shows "null".
        this.extra = extra ?: ""
        i(TAG, "log set extra , extra is $extra")
    }

    /**
     * 吐丝
     */
    private fun showToast(context: Context, message: String?, toast: Boolean) {
        // The toast flag decides between a visible toast and a logcat line only; nothing else
        // about the message changes.
        if (toast) {
            Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
        } else {
            Log.d("JTLog", message ?: "")
        }
    }

    /**
     * 日志上传
     *
     * @param date 日志日期(可以为空)，为空则会上传所有日志
     * @param isToast 是否需要吐丝
     * @param filterToday 是否过滤今天，如果date为空，filterToday为true则，只会上传非今天产生的日志
     * @param deleteAfterUpload 是否需要在上传成功后删除文件，默认为false
     */
    @JvmStatic
    fun upload(context: Context, date: String? = null, isToast: Boolean = false, filterToday: Boolean = true, deleteAfterUpload: Boolean = false, directoryName: String = DIRECTORY_NAME) {

        // The synchronous flush gets buffered entries into the files before the folder is listed.
        appenderFlushSync()

        // The folder is resolved under context.filesDir, and JTrack passes jtAppTrack here
        // instead.
        val file = File(context.filesDir, directoryName)
        if (!file.exists()) {
            showToast(context, "无日志文件", isToast)
            return
        }
        // File.list returns null when the path is not a readable directory, hence the
        // null-or-empty check.
        val fileNames = file.list()
        if (fileNames.isNullOrEmpty()) {
            showToast(context, "无日志文件", isToast)
            return
        }
        val filterFiles = mutableListOf<File>()
        fileNames.forEach {
            // A non-empty date selects any .xlog whose name contains that text, and filterToday is
            // then ignored. With no date, filterToday skips names containing today's yyyyMMdd.
            // Otherwise every .xlog file is taken.
            if (it.endsWith(".xlog")) {

                if (!date.isNullOrEmpty()) {

                    if (it.contains(date)) {
                        filterFiles.add(File(file, it))

                        Log.d(TAG, "$it 文件符合该日期->  $date")
                    } else Log.d(TAG, "$it 文件不符合该日期->  $date")

                } else if (filterToday) {

                    // todayDate is a getter, so a new date string is formatted for each file
                    // checked.
                    if (it.contains(todayDate)) Log.d(TAG, "$it 文件符合条件-> 无日期，被过滤, today date is $todayDate")
                    else {
                        Log.d(TAG, "$it 文件符合条件-> 无日期，没有被过滤, today date is $todayDate")
                        filterFiles.add(File(file, it))
                    }

                } else {
                    Log.d(TAG, "$it 文件符合条件-> 无日期")
                    filterFiles.add(File(file, it))
                }

            } else Log.d(TAG, "$it 文件格式不符合")
        }

        // The message names the requested date when one was given, and is generic otherwise.
        if (filterFiles.isEmpty()) {
            showToast(context, if (!date.isNullOrEmpty()) "此日期【" + date + "】没有日志文件" else "没有可上传的文件", isToast)
            return
        }

        // Selected files, publicField, the toast flag and the delete choice all go to the current
        // engine.
        uploadEngine.upload(filterFiles, publicField, isToast, deleteAfterUpload)
    }

    /**
     * 冗长日志
     */
    @JvmStatic
    fun v(tag: String, format: String?, vararg args: Any?) {
        instance.v(extra, tag, if (args.isNotEmpty()) format?.format(*args) else format)
    }

    /**
     * 警告日志
     */
    @JvmStatic
    fun w(tag: String, format: String?, vararg args: Any?) {
        instance.w(extra, tag, if (args.isNotEmpty()) format?.format(*args) else format)
    }

    /**
     * Computed on each read, so a process running past midnight gets the new day.
     */
    @get:SuppressLint("SimpleDateFormat")
    private val todayDate: String get() {
        // A new SimpleDateFormat is created on each read, so no formatter instance is shared
        // between threads.
        return SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().time)
    }

    /**
     * Returns at once; the scan and deletes run on a new thread. Only .xlog names that reduce to a
     * number at or below the cutoff are removed.
     */
    @SuppressLint("SimpleDateFormat")
    fun deleteFiles(file: File, cacheDays: Int, namePrefix: String) {
        thread {
            try {
                if (!file.exists()) {
                    Log.d(TAG, "${file.name} 文件夹不存在")
                    return@thread
                }

                val logList = file.list()
                if (logList.isNullOrEmpty()) {
                    Log.d(TAG, "${file.name} 文件夹内无日志文件")
                    return@thread
                }

                val calendar = Calendar.getInstance()
                // With cacheDays 7, the cutoff is the date seven days ago, written as a yyyyMMdd
                // integer.
                calendar.add(Calendar.DATE, -(cacheDays))

                // yyyyMMdd integers sort in date order, so the plain <= below compares dates.
                val cutoffDate = Integer.parseInt(
                        SimpleDateFormat("yyyyMMdd").format(calendar.time))

                logList.forEach {
                    if (it.endsWith(".xlog")) {
                        // 日期数字
                        val dateInt = it
                                .replace(".xlog", "")
                                .replace(namePrefix, "")
                                .replace("_", "").toIntOrNull()

                        // "<prefix>_YYYYMMDD.xlog" loses its extension, prefix and underscores to
                        // leave digits. Any other leftover text gives null, so that file is kept,
                        // as are files with another prefix.
                        if (dateInt != null && dateInt <= cutoffDate) {
                            Log.d(TAG, "$it 文件符合删除条件->  $cutoffDate")
                            File(file, it).delete()
                        } else {
                            Log.d(TAG, "$it 文件不符合删除条件->  $cutoffDate")
                        }
                    } else Log.d(TAG, "$it 文件不是日志文件")
                }
            } catch (e: Throwable) {
                // Any exception ends the whole pass and is reported only to logcat.
                Log.e(TAG, "删除 error: ${e.message}")
            }
        }
    }

    /**
     * 立即上传指定文件，文件不存在则不上传
     * */
    @JvmStatic
    fun upload(file: File, callback: ((message: String?, success: Boolean) -> Unit)? = null) {
        // A missing file returns silently, without calling the callback.
        if (!file.exists()) return
        // A single-file upload never shows a toast and never deletes the file.
        uploadEngine.upload(file, publicField, false, false, callback)
    }

    /**
     * The folder init writes to, and the one upload reads by default.
     */
    private const val DIRECTORY_NAME = "jtAppLog"
}
