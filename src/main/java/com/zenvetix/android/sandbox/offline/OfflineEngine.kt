/*
 * Keeps a local table of H5 offline web apps in step with a server list, then fetches and unpacks
 * their zip packages. queryAppList posts the product code, skips apps that miss the gray check,
 * and writes the rest with one shared updateTime. It then deletes every record stamped earlier and
 * starts download for priority-3-or-higher apps that have a new version. download saves the
 * archive, unzips it into a temp folder, moves that folder into the cur or new slot, and stores
 * currentVersion. Suspend work runs through launchOnUI, which logs exceptions and does not rethrow
 * them.
 */
package com.zenvetix.android.sandbox.offline

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zenvetix.android.download.DownloadListener
import com.zenvetix.android.download.DownloadManager
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.db.WebAppDao
import com.zenvetix.android.sandbox.db.WebAppDb
import com.zenvetix.android.sandbox.db.WebAppInfo
import com.zenvetix.android.sandbox.http.OfflineApi
import com.zenvetix.android.sandbox.utils.FileUtils
import com.zenvetix.android.update.TerminalConsoleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * The Context is kept as a property for the whole life of the ViewModel; the annotation only
 * silences the lint leak warning for that.
 */
@SuppressLint("StaticFieldLeak")
class OfflineEngine(val context: Context) : ViewModel() {

    companion object {
        private const val TAG = "JtWebSandboxClient"
    }


    /**
     * Created lazily, so the Retrofit service is built on first use rather than when the ViewModel
     * is made.
     */
    private val api: OfflineApi by lazy {
        TerminalConsoleManager.instance.retrofit.create(OfflineApi::class.java)
    }

    private val dao: WebAppDao by lazy {
        WebAppDb.instance.webAppDao
    }


    /**
     * Strict parsing is case-sensitive: only the exact text "true" gives true, while null, "TRUE"
     * or "1" all give false.
     */
    private fun String?.isOnline(): Boolean {
        return this?.toBooleanStrictOrNull() == true
    }

    /**
     * in ui thread
     */
    private fun launchOnUI(block: suspend CoroutineScope.() -> Unit): Job {
        // Runs in viewModelScope, so the job is cancelled when the ViewModel is cleared. Any
        // Exception from the block is logged and swallowed, so a failed request or bad field ends
        // the whole run without reaching the caller.
        return viewModelScope.launch {
            withContext(Dispatchers.Main) {
                try {
                    block()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e.message ?: "")
                }
            }
        }
    }

    fun queryAppList(productCode: String, grayParams: String? = null) {
        launchOnUI {
            Log.d(TAG, "queryAppList start ")
            // A sorted map makes Gson write keys in a fixed order, e.g.
            // {"productCode":"X","systemTypes":["H5"]}.
            val params = sortedMapOf("productCode" to productCode, "systemTypes" to listOf("H5"))
            val body = map2RequestBody(params)
            val result = api.queryAppList(body)
            if (!result.isSuccess()) {
                Log.d(TAG, "queryAppList fail ")
                return@launchOnUI
            }
            Log.d(TAG, "queryAppList success : ${result.data}")
            val appList = result.data?.applications
            // One timestamp for the whole run acts as a watermark: every row refreshed below gets
            // it, and the cleanup pass deletes rows carrying an older one.
            val updateTime = System.currentTimeMillis()
            appList?.forEach { appInfo ->
                val grayHit = appInfo.isHit(grayParams)
                Log.d(TAG, "${appInfo.applicationCode} grayParams is $grayParams , gray hit $grayHit")
                // Skipped apps keep their old updateTime, so the cleanup pass below deletes any
                // stored record for an app that now misses the gray check.
                if (grayHit.not() || appInfo.applicationCode == null) {
                    return@forEach
                }
                var webAppInfo: WebAppInfo? = dao.queryByKey(appInfo.applicationCode)
                webAppInfo = if (null == webAppInfo) {
                    WebAppInfo(appInfo.applicationCode).apply {
                        appName = appInfo.applicationName
                        md5 = appInfo.thirtyTwoMd5
                        this.downloadUrl = appInfo.downloadLink
                        this.version = appInfo.versionCode
                        testConfig = appInfo.updatePresentation
                        // A code that is not a number makes toInt throw, which aborts the rest of
                        // this run through launchOnUI's catch.
                        priority = appInfo.updateStrategy?.code?.toInt() ?: 0
                        this.updateTime = updateTime
                        online = appInfo.updateBrief.isOnline()
                    }
                } else {
                    webAppInfo.apply {
                        appName = appInfo.applicationName
                        md5 = appInfo.thirtyTwoMd5
                        this.downloadUrl = appInfo.downloadLink
                        this.version = appInfo.versionCode
                        testConfig = appInfo.updatePresentation
                        priority = appInfo.updateStrategy?.code?.toInt() ?: 0
                        this.updateTime = updateTime
                        online = appInfo.updateBrief.isOnline()
                    }.also {
                        if (it.isNeedUpdateCurrentVersion) {
                            //需要更新当前version
                            it.currentVersion = ""
                        }
                    }
                }
                // The same insert call stores both newly built and updated records.
                dao.insert(webAppInfo)
            }
            // 查询应该删除的离线app
            val apps = dao.queryAll()
            apps?.forEach { webApp ->
                //更新时间小于本次查询时间，该app是不再被使用的服务端配置，应删除本地记录
                if (webApp.updateTime < updateTime) {
                    dao.delete(webApp)
                    return@forEach
                }
                //资源更新策略为三级以上有新版本，自动更新
                if (webApp.priority >= 3 && webApp.hasNewVersion()) {
                    // download is not a suspend call and only starts the transfer, so this loop
                    // does not wait for it.
                    download(webApp)
                }
            }
        }
    }

    private fun map2RequestBody(params: Any?): RequestBody {
        val paramJson = Gson().toJson(params)
        return paramJson.toRequestBody("application/json".toMediaType())
    }

    fun download(appInfo: WebAppInfo) {
        Log.d(TAG, "download start")
        // mkdir creates only the last folder, so the offline root from OfflineHelper must already
        // exist.
        val appFileDir = File(OfflineHelper.getOfflineFile(context), appInfo.appId)
        if (!appFileDir.exists()) {
            appFileDir.mkdir()
        }
        // The test URL is used only when the client config is in debug mode and the app's test
        // info is enabled.
        val enableTestConfig = JtWebSandboxClient.instance.config.isDebug && appInfo.testInfo?.enable == true
        val downloadUrl = if (enableTestConfig) appInfo.testInfo?.url else appInfo.downloadUrl
        Log.d(TAG, "downloadUrl : $downloadUrl")
        if (downloadUrl.isNullOrEmpty()) {
            return
        }
        // The last path segment of the URL names the file. With version "1.2" and ".../pkg.zip"
        // this gives "1.2_pkg.zip", and a test download gives "1.2_<elapsedRealtime>_pkg.zip", so
        // repeated test downloads get different names.
        val targetFile = if (enableTestConfig) {
            File(appFileDir, "${(appInfo.version ?: "")}_${SystemClock.elapsedRealtime()}_${File(downloadUrl).name}")
        } else {
            File(appFileDir, "${(appInfo.version ?: "")}_${File(downloadUrl).name}")
        }
        Log.d(TAG, "target file : ${targetFile.absolutePath}")
        DownloadManager.getInstance().download(context, downloadUrl, targetFile.absolutePath, object : DownloadListener {
            override fun onProgress(current: Long, total: Long) {
            }

            override fun repeat() {
            }

            override fun complete() {
                Log.d(TAG, "download complete")
                // Relaunched through launchOnUI so that exceptions from unzip or rename are caught
                // and logged.
                launchOnUI {
                    val temp = OfflineHelper.getTempFile(context, appInfo.appId)
                    if (temp.exists()) {
                        FileUtils.deleteDir(temp)
                    }
                    // If mkdir fails nothing is unzipped, but the rename below is still attempted.
                    if (temp.mkdir()) {
                        FileUtils.unzip(targetFile, temp)
                    }
                    // An existing cur package is left in place and the new one is moved to
                    // OFFLINE_PATH_NEW; with no cur package the new one goes straight to
                    // OFFLINE_PATH_CUR.
                    if (OfflineHelper.getCurFile(context, appInfo.appId).exists()) {
                        FileUtils.rename(temp, OfflineHelper.OFFLINE_PATH_NEW)
                    } else {
                        FileUtils.rename(temp, OfflineHelper.OFFLINE_PATH_CUR)
                    }
                    targetFile.delete()
                    // currentVersion is saved only after extraction.
                    appInfo.currentVersion = appInfo.version
                    dao.insert(appInfo)
                }
            }

            // Failure is only logged and currentVersion stays unchanged, so a later queryAppList
            // can start the download again.
            override fun onFail(reason: String?) {
                Log.e(TAG, "${appInfo.appId} $reason")
            }
        })

    }
}
