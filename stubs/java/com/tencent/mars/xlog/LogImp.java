/*
 * Stand-in for Tencent Mars xlog's LogImp interface (not served by any registry): the members that
 * com.zenvetix.android.log.DebugLogImpl and LogInstance use.
 */
package com.tencent.mars.xlog;

public interface LogImp {

    void logV(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log);

    void logI(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log);

    void logD(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log);

    void logW(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log);

    void logE(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log);

    void logF(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log);

    int getLogLevel(long instancePtr);

    void setLevel(int level);

    void setAppenderMode(long instancePtr, int mode);

    long openLogInstance(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays);

    long getXlogInstance(String namePrefix);

    void releaseXlogInstance(String namePrefix);

    void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays);

    void appenderClose();

    void appenderFlush(long instancePtr, boolean isSync);

    void setConsoleLogOpen(long instancePtr, boolean isOpen);

    void setMaxFileSize(long instancePtr, long maxFileSize);

    void setMaxAliveTime(long instancePtr, long maxAliveTime);
}
