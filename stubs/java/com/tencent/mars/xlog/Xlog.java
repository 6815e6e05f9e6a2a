/*
 * Stand-in for Tencent Mars xlog (not served by any registry; its native part is replaced by the
 * empty libraries built from stubs/native). Each opened instance appends its lines to
 * <logDir>/<namePrefix>_<yyyyMMdd>.xlog as plain text, keeps lines below its level out, and also
 * prints them through android.util.Log while its console flag is on.
 */
package com.tencent.mars.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Xlog implements LogImp {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E", "F"};
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Instance> INSTANCES = new ConcurrentHashMap<>();

    /** Level of the default appender (pointer 0), the one appenderOpen sets up. */
    private static volatile int defaultLevel = LEVEL_VERBOSE;

    private static final class Instance {
        final String logDir;
        final String namePrefix;
        volatile int level;
        volatile boolean console;

        Instance(int level, String logDir, String namePrefix) {
            this.level = level;
            this.logDir = logDir;
            this.namePrefix = namePrefix;
        }

        synchronized void write(int level, String tag, String extra, int pid, int tid, String log) {
            if (level < this.level) {
                return;
            }
            Date now = new Date();
            String line = "[" + LEVEL_NAMES[level] + "]["
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + pid + ", " + tid + "][" + tag + "]" + (extra == null || extra.isEmpty() ? "" : "[" + extra + "]")
                    + " " + log + "\n";
            File dir = new File(logDir);
            dir.mkdirs();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            try (Writer writer = new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true)) {
                writer.write(line);
            } catch (IOException e) {
                Log.e("Xlog", "write failed: " + e.getMessage());
            }
            if (console) {
                Log.println(Math.min(Log.ASSERT, level + Log.VERBOSE), tag, log);
            }
        }
    }

    /**
     * The funcname, line, threadId and maintid arguments never reach the written line, whereas
     * xlog puts the file, function and line number in each line's header.
     */
    private void log(long ptr, int level, String tag, String filename, int pid, int tid, String log) {
        Instance instance = INSTANCES.get(ptr);
        if (instance != null) {
            // LogInstance passes its extra as tag and the caller's tag as filename.
            instance.write(level, filename, tag, pid, tid, log);
        }
    }

    @Override
    public void logV(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        log(instancePtr, LEVEL_VERBOSE, tag, filename, pid, tid, log);
    }

    @Override
    public void logI(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        log(instancePtr, LEVEL_INFO, tag, filename, pid, tid, log);
    }

    @Override
    public void logD(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        log(instancePtr, LEVEL_DEBUG, tag, filename, pid, tid, log);
    }

    @Override
    public void logW(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        log(instancePtr, LEVEL_WARNING, tag, filename, pid, tid, log);
    }

    @Override
    public void logE(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        log(instancePtr, LEVEL_ERROR, tag, filename, pid, tid, log);
    }

    @Override
    public void logF(long instancePtr, String tag, String filename, String funcname, String line, int tid, int pid, long threadId, long maintid, String log) {
        log(instancePtr, LEVEL_FATAL, tag, filename, pid, tid, log);
    }

    @Override
    public int getLogLevel(long instancePtr) {
        Instance instance = INSTANCES.get(instancePtr);
        return instance != null ? instance.level : defaultLevel;
    }

    @Override
    public void setLevel(int level) {
        defaultLevel = level;
    }

    @Override
    public void setAppenderMode(long instancePtr, int mode) {
        // Every line is written at once, so the sync/async mode changes nothing.
    }

    @Override
    public long openLogInstance(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        for (Map.Entry<Long, Instance> entry : INSTANCES.entrySet()) {
            Instance instance = entry.getValue();
            if (instance.namePrefix.equals(namePrefix) && instance.logDir.equals(logDir)) {
                instance.level = level;
                return entry.getKey();
            }
        }
        long ptr = NEXT_PTR.getAndIncrement();
        INSTANCES.put(ptr, new Instance(level, logDir, namePrefix));
        return ptr;
    }

    @Override
    public long getXlogInstance(String namePrefix) {
        for (Map.Entry<Long, Instance> entry : INSTANCES.entrySet()) {
            if (entry.getValue().namePrefix.equals(namePrefix)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    public void releaseXlogInstance(String namePrefix) {
        INSTANCES.values().removeIf(instance -> instance.namePrefix.equals(namePrefix));
    }

    @Override
    public void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        defaultLevel = level;
        INSTANCES.put(0L, new Instance(level, logDir, namePrefix));
    }

    @Override
    public void appenderClose() {
        INSTANCES.remove(0L);
    }

    @Override
    public void appenderFlush(long instancePtr, boolean isSync) {
        // Lines are written and closed as they come, so there is nothing buffered to flush.
    }

    @Override
    public void setConsoleLogOpen(long instancePtr, boolean isOpen) {
        Instance instance = INSTANCES.get(instancePtr);
        if (instance != null) {
            instance.console = isOpen;
        }
    }

    @Override
    public void setMaxFileSize(long instancePtr, long maxFileSize) {
        // Files are split by day only.
    }

    @Override
    public void setMaxAliveTime(long instancePtr, long maxAliveTime) {
        // Old files are removed by JTLog.deleteFiles.
    }
}
