/*
 * Wraps one xlog instance opened through a LogImp and forwards leveled messages to it, together
 * with the caller's process, thread and main-thread ids. The constructor opens the instance once,
 * and -1 in the pointer means nothing was opened, as when the LogImp is null; every method then
 * returns without effect. Each log method first calls getLogLevel, which reads the level from the
 * LogImp for this pointer, and drops the message when that level is above its own severity. Flush,
 * close and console calls pass straight through under the same null and -1 checks.
 */
package com.zenvetix.android.log;

import android.os.Looper;
import android.util.Log;

import com.tencent.mars.xlog.LogImp;
import com.tencent.mars.xlog.Xlog;

public class LogInstance {

    /**
     * Null disables the whole instance; in this class it is assigned only in the constructor.
     */
    private LogImp logImp;
    /**
     * -1 means not opened; only the constructor replaces it, with the result of openLogInstance,
     * so a LogImp that itself returns -1 also leaves the instance disabled.
     */
    private long mLogInstancePtr = -1;


    public LogInstance(LogImp imp, int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        logImp = imp;
        if (logImp != null) {
            mLogInstancePtr = logImp.openLogInstance(level, mode, cacheDir, logDir, namePrefix, cacheDays);
            Log.d("JTLog", "xlog init , mLogInstancePtr is " + mLogInstancePtr);
        }
    }

    /**
     * Unlike the flush calls, this passes no instance pointer to the LogImp.
     */
    public void appenderClose() {
        if (null == logImp || mLogInstancePtr == -1) {
            return;
        }
        logImp.appenderClose();
    }

    public void appenderFlush() {
        if (null == logImp || mLogInstancePtr == -1) {
            return;
        }
        logImp.appenderFlush(mLogInstancePtr, false);
    }

    /**
     * Same as appenderFlush but passes isSync true, asking the LogImp for a synchronous flush.
     */
    public void appenderFlushSync() {
        if (null == logImp || mLogInstancePtr == -1) {
            return;
        }
        logImp.appenderFlush(mLogInstancePtr, true);
    }

    public void d(String tag, String filename, String content) {
        // Passes only at verbose or debug level; null content is sent as an empty string.
        if (null == logImp || getLogLevel() > Xlog.LEVEL_DEBUG || mLogInstancePtr == -1) {
            return;
        }
        if (content == null) {
            content = "";
        }
        // The function name and line are sent empty; the thread id is sent twice, once from the OS
        // and once from Java, along with the Java id of the main looper's thread.
        logImp.logD(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), content);
    }

    public void e(String tag, String filename, String content) {
        if (null == logImp || getLogLevel() > Xlog.LEVEL_ERROR || mLogInstancePtr == -1) {
            return;
        }
        if (content == null) {
            content = "";
        }
        logImp.logE(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), content);

    }

    public int getLogLevel() {
        // When not opened this reports LEVEL_NONE, above fatal, so every level gate rejects.
        if (null == logImp || mLogInstancePtr == -1) {
            return Xlog.LEVEL_NONE;
        }
        return logImp.getLogLevel(mLogInstancePtr);
    }

    public void f(String tag, String filename, String content) {
        // Passes at any level up to fatal; only LEVEL_NONE blocks it.
        if (null == logImp || getLogLevel() > Xlog.LEVEL_FATAL || mLogInstancePtr == -1) {
            return;
        }
        if (content == null) {
            content = "";
        }
        logImp.logF(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), content);
    }

    public void i(String tag, String filename, String content) {
        if (null == logImp || getLogLevel() > Xlog.LEVEL_INFO || mLogInstancePtr == -1) {
            return;
        }
        if (content == null) {
            content = "";
        }
        logImp.logI(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), content);
    }


    /**
     * Logged at error level as the format text, two spaces, then the stack trace of tr from
     * Log.getStackTraceString; a null format becomes empty.
     */
    public void printErrStackTrace(String tag, String filename, Throwable tr, String format) {
        if (null == logImp || getLogLevel() > Xlog.LEVEL_ERROR || mLogInstancePtr == -1) {
            return;
        }
        if (format == null) format = "";
        logImp.logE(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), format + "  " + Log.getStackTraceString(tr));
    }

    /**
     * Forwarded only while an instance is open; what changes is up to the LogImp.
     */
    public void setConsoleLogOpen(boolean isOpen) {
        if (null == logImp || mLogInstancePtr == -1) {
            return;
        }
        logImp.setConsoleLogOpen(mLogInstancePtr, isOpen);
    }

    /**
     * Passes only when the reported level is at or below LEVEL_VERBOSE.
     */
    public void v(String tag, String filename, String content) {
        if (null == logImp || getLogLevel() > Xlog.LEVEL_VERBOSE || mLogInstancePtr == -1) {
            return;
        }
        if (content == null) {
            content = "";
        }
        logImp.logV(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), content);
    }

    /**
     * Example: with the level at LEVEL_WARNING, w, e and f pass while v, d and i return early.
     */
    public void w(String tag, String filename, String content) {
        if (null == logImp || getLogLevel() > Xlog.LEVEL_WARNING || mLogInstancePtr == -1) {
            return;
        }
        if (content == null) {
            content = "";
        }
        logImp.logW(mLogInstancePtr, tag, filename, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), content);
    }


}
