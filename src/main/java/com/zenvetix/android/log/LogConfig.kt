package com.zenvetix.android.log

/*
 * Log配置信息
 */
data class LogConfig(
    val namePrefix: String = JTLog.getProcessNameHashCode(), // 日志文件前缀
    val cacheDays: Int = 7,                                  // 删除超过多少天的日志
    val level: Int = 0,                                      // 日志记录等级
    val consoleLogOpen: Boolean = false,                    // 输出控制台日志
)
