/*
 * Builds a single-thread executor whose one thread runs at maximum priority under the given name,
 * with an uncaught exception handler that ignores every exception.
 */
package com.zenvetix.android.scan.analyzer

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 线程池辅助类
 */
object ExecutorServiceHelper {
    fun getExecutorService(threadName: String): ExecutorService = Executors.newSingleThreadExecutor {
        val thread = Thread(it)
        thread.priority = Thread.MAX_PRIORITY
        thread.name = threadName
        thread.setUncaughtExceptionHandler { _, _ -> }
        return@newSingleThreadExecutor thread
    }
}
