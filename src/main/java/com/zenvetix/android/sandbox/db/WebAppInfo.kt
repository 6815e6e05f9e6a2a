/*
 * Room entity holding one web app's listing under the key appId, plus helpers that compare the
 * server `version` with the installed `currentVersion`. Both comparisons strip every "V"/"v",
 * split on dots and compare segments as integers from left to right.
 */
package com.zenvetix.android.sandbox.db

import android.util.Log
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson

@Entity(tableName = "TABLE_WEB_APP_INFO")
data class WebAppInfo (
    @PrimaryKey(autoGenerate = false)
    var appId: String,
    var appName: String? = "",
    var icon: String? = "",
    var downloadUrl: String? = "",//下载地址
    var url: String? = "",
    var md5: String? = "",
    var version: String? = "V1.0.0",
    var currentVersion: String? = "",//当前版本
    var priority: Int = 0,//优先级
    var online: Boolean = false,
    var updateTime: Long = 0L,
    var testConfig: String? = ""//测试信息
) {
    /**
     * Parsed again with a new Gson on each read. A null or empty config gives null, and a parse
     * failure is logged and also gives null.
     */
    val testInfo: TestConfig? get() {
        return if (!testConfig.isNullOrEmpty()) {
            try {
                Gson().fromJson(testConfig, TestConfig::class.java)
            } catch (ex: Throwable) {
                ex.printStackTrace()
                Log.e("JtWebSandboxClient", "测试信息配置错误")
                null
            }
        } else null
    }

    /**
     * 是否有比当前版本更新的版本
     */
    fun hasNewVersion(): Boolean {
        // With no installed version recorded, an update always counts as available.
        if (currentVersion.isNullOrEmpty()) return true
        if (version.isNullOrEmpty()) return false
        val serverNumBefore = version!!.replace("V", "").replace("v", "").split(".")
        val localNumBefore = currentVersion!!.replace("V", "").replace("v", "").split(".")
        // Segment counts must match, or the result is false ("1.2" vs "1.2.0"). The first unequal
        // segment decides: "V1.10.0" vs "v1.9.5" gives true because 10 > 9. A non-numeric segment
        // makes parseInt throw NumberFormatException.
        if (serverNumBefore.size == localNumBefore.size) {
            var index: Int = 0
            serverNumBefore.forEach {
                if (Integer.parseInt(it) > Integer.parseInt(localNumBefore[index])) {
                    return true
                }
                if (Integer.parseInt(it) < Integer.parseInt(localNumBefore[index])) {
                    return false
                }
                index++
            }
        }
        return false
    }

    /**
     * 是否需要更新当前版本
     */
    val isNeedUpdateCurrentVersion: Boolean get() {
        // Mirror of hasNewVersion: true only when the installed version is strictly higher than
        // the server version. A missing value on either side gives false.
        if (version.isNullOrEmpty() || currentVersion.isNullOrEmpty()) return false
        val serverNumBefore = version!!.replace("V", "").replace("v", "").split(".")
        val localNumBefore = currentVersion!!.replace("V", "").replace("v", "").split(".")
        if (serverNumBefore.size == localNumBefore.size) {
            var index : Int = 0
            serverNumBefore.forEach {
                if (Integer.parseInt(localNumBefore[index]) > Integer.parseInt(it)) {
                    return true
                }
                if (Integer.parseInt(localNumBefore[index]) < Integer.parseInt(it)) {
                    return false
                }
                index++
            }
        }
        return false
    }

    companion object {
        const val PRIORITY_MAX = 3
    }
}
