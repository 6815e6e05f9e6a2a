/*
 * Builds the file path for a silently downloaded APK under the external cache and reports whether
 * the active network is Wi-Fi, as two independent helpers that keep no state.
 */
package com.zenvetix.android.update.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File

object DownLoadFileUtil {

    fun getSilentFile(context: Context, apkFilePath: String,fileName:String? ="unknown"): File {
        // apkFilePath is appended right after "silent", so it needs its own leading slash; for
        // example "/v2" with fileName "app" gives .../silent/v2/app.apk.
        val silentDir = context.externalCacheDir?.absolutePath + "/silent"+apkFilePath+"/"
        if (!File(silentDir).exists()) File(silentDir).mkdirs()

        return File("$silentDir$fileName.apk")
    }

    //判断是否是WIFI环境
    fun isWifiConnected(appContext: Context): Boolean {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Falls through to false when the service, the active network or its capabilities are
        // missing.
        connectivityManager?.activeNetwork?.apply {
            connectivityManager.getNetworkCapabilities(this)?.apply {
                return hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        }

        return false
    }
}
