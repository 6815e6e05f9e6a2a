/*
 * Builds the on-disk layout for offline web packages: one root folder under the app's internal
 * files directory, with "cur", "new" and "temp" subfolders for each appId. Every per-app getter
 * calls getOfflineFile first, so the root folder is created on demand. The subfolders are only
 * returned as File paths and are not created here.
 */
package com.zenvetix.android.sandbox.offline

import android.content.Context
import java.io.File

object OfflineHelper {

    /**
     * 网页入口文件名
     */
    const val OFFLINE_INDEX_HTML = "index.html"

    /**
     * 离线包数据存储根目录名
     */
    const val OFFLINE_WEB_FOLDER_NAME = "JtOfflineWebAssets"

    /**
     * 供离线包下载前的相关web资源 存放目录
     */
    const val OFFLINE_PATH_CUR = "cur"

    /**
     * 供离线包下载前的相关新web资源 存放目录
     */
    const val OFFLINE_PATH_NEW = "new"

    /**
     * 离线包临时下载 存放目录
     */
    const val OFFLINE_PATH_TEMP = "temp"

    /**
     * 离线包数据存储根目录，供外部使用
     */
    fun getOfflineFile(context: Context): File {
        // getExternalFilesDir()获取SD卡应用相关目录
        // getFilesDir() 获取内存应用相关目录
        val file = File(context.filesDir, OFFLINE_WEB_FOLDER_NAME)
        // 先检查当前目录是否存在，如果不存在，则创建一个目录
        if (!file.exists()) {
            // mkdir creates this single level, and its boolean result is ignored, so the File is
            // returned even if creation failed.
            file.mkdir()
        }
        return file
    }


    /**
     * 获取已经成功下载成功，并且已经解压过的web页面资源
     */
    fun getCurFile(context: Context, appId: String): File {
        // For appId "demo" this yields <filesDir>/JtOfflineWebAssets/demo/cur; the appId is joined
        // as given, so a separator inside it adds extra levels.
        return File(getOfflineFile(context).absolutePath + File.separator + appId + File.separator + OFFLINE_PATH_CUR)
    }

    /**
     * 获取新的下载目录，因为需要下载这个app的最新web相关资源
     */
    fun getNewFile(context: Context, appId: String): File {
        // Same parent as getCurFile and differs only in the last segment "new".
        return File(getOfflineFile(context).absolutePath + File.separator + appId + File.separator + OFFLINE_PATH_NEW)
    }

    /**
     * 获取临时下载目录
     */
    fun getTempFile(context: Context, appId: String): File {
        // Same parent again, ending in "temp".
        return File(getOfflineFile(context).absolutePath + File.separator + appId + File.separator + OFFLINE_PATH_TEMP)
    }

    /**
     * 当前下载离线包对应的appId
     */
    const val OFFLINE_APP_ID = "offlineAppId"
}
