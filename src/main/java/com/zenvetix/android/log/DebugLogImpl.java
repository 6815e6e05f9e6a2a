/*
 * Sends xlog calls straight to Android logcat instead of writing log files, filtering each message
 * against a single level field. Each log method drops the message when the stored level is above
 * its own severity, then prints it with the filename argument as the logcat tag; the tag, thread
 * and instance arguments are ignored. Appender, file-size and console settings do nothing, and the
 * instance methods return 0, which LogInstance treats as open because it only checks for -1.
 */
package com.zenvetix.android.log;

import android.util.Log;

import com.tencent.mars.xlog.LogImp;
import com.tencent.mars.xlog.Xlog;

public class DebugLogImpl implements LogImp {

    /**
     * Starts at verbose, so every message passes until setLevel raises it; this one value is
     * shared by every instance pointer.
     */
    private int level = Xlog.LEVEL_VERBOSE;

    @Override
    public int getLogLevel(long instancePtr) {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setAppenderMode(long instancePtr, int mode) {
    }

    @Override
    public void setConsoleLogOpen(long instancePtr, boolean isOpen) {
    }

    @Override
    public void logD(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        // Example: after setLevel(Xlog.LEVEL_INFO), INFO is above DEBUG, so debug messages return
        // here while info, warning, error and fatal messages still print.
        if (level > Xlog.LEVEL_DEBUG) {
            return;
        }
        Log.d(filename, log);
    }

    @Override
    public void logF(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > Xlog.LEVEL_FATAL) {
            return;
        }
        // Fatal messages print through Log.e, so they appear in logcat as errors.
        Log.e(filename, log);
    }

    @Override
    public void logE(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > Xlog.LEVEL_ERROR) {
            return;
        }
        Log.e(filename, log);
    }

    @Override
    public void logI(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > Xlog.LEVEL_INFO) {
            return;
        }
        Log.i(filename, log);
    }

    @Override
    public void appenderClose() {
    }

    @Override
    public void appenderFlush(long instancePtr, boolean isSync) {
    }

    @Override
    public long getXlogInstance(String namePrefix) {
        return 0;
    }

    @Override
    public void releaseXlogInstance(String namePrefix) {
    }

    /**
     * Returns 0 without opening anything; because LogInstance marks an unopened instance with -1,
     * a LogInstance built on this class still passes its open checks.
     */
    @Override
    public long openLogInstance(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        return 0;
    }

    @Override
    public void logV(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > Xlog.LEVEL_VERBOSE) {
            return;
        }
        Log.v(filename, log);
    }

    @Override
    public void logW(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > Xlog.LEVEL_WARNING) {
            return;
        }
        Log.w(filename, log);
    }

    @Override
    public void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
    }

    @Override
    public void setMaxFileSize(long instancePtr, long maxFileSize) {
    }

    @Override
    public void setMaxAliveTime(long instancePtr, long maxAliveTime) {
    }
}
