package com.zenvetix.android.log;

import android.util.Log;

import com.tencent.mars.xlog.LogImp;

/**
 * Prints through android.util.Log instead of files; the appender, file and instance calls do
 * nothing, and the instance pointer is ignored.
 */
public class DebugLogImpl implements LogImp {

    // 0 verbose, 1 debug, 2 info, 3 warning, 4 error, 5 fatal
    private int level = 0;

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
        if (level > 1) {
            return;
        }
        // The filename argument, not tag, becomes the Android log tag.
        Log.d(filename, log);
    }

    @Override
    public void logF(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > 5) {
            return;
        }
        // Fatal has no Android priority of its own here and goes out as error.
        Log.e(filename, log);
    }

    @Override
    public void logE(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > 4) {
            return;
        }
        Log.e(filename, log);
    }

    @Override
    public void logI(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > 2) {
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

    @Override
    public long openLogInstance(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        // Returns 0, never -1, so a LogInstance built on this class counts as open and logs.
        return 0;
    }

    @Override
    public void logV(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > 0) {
            return;
        }
        Log.v(filename, log);
    }

    @Override
    public void logW(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        if (level > 3) {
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
