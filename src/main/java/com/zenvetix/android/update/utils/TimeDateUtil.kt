/*
 * Formats the current time in the device's default locale; the default pattern keeps only the date
 * and the hour.
 */
package com.zenvetix.android.update.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeDateUtil {

    private const val YMDH = "yyyy-MM-dd HH"
    const val YMDHMS = "yyyy-MM-dd HH:mm:ss"

    fun getToday(pattern: String = YMDH): String {
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(Date(System.currentTimeMillis()))
    }

}
