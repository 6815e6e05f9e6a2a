/*
 * Keeps one process-wide client that decides whether a web page opens from a downloaded offline
 * bundle or from its online URL. init must run first, because handleUrl, syncOfflineAppData and
 * clean read the lateinit context and config, and the lazy engine is built from that context. open
 * passes the URL through handleUrl, which checks the app's database record, swaps in a staged
 * bundle, and returns either a file URL or the original, starting downloads when needed. clean
 * wipes the database and the bundle folder on a background thread.
 */
package com.zenvetix.android.sandbox

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.core.net.toUri

import com.zenvetix.android.sandbox.databinding.ActivityJtWebContainerBinding
import com.zenvetix.android.sandbox.db.WebAppDb
import com.zenvetix.android.sandbox.offline.OfflineEngine
import com.zenvetix.android.sandbox.offline.OfflineHelper
import com.zenvetix.android.sandbox.ui.JtWebActivity
import com.zenvetix.android.sandbox.utils.FileUtils
import com.zenvetix.android.update.TerminalConsoleManager

import java.io.File

import kotlin.concurrent.thread

class JtWebSandboxClient private constructor() {

    companion object {
        const val TAG = "JtWebSandboxClient"
        @JvmStatic val instance: JtWebSandboxClient
            get() = InstanceHelper.sSingle
    }

    @SuppressLint("StaticFieldLeak")
    object InstanceHelper {
        /**
         * Created once, on first access to InstanceHelper, so every caller of instance shares the
         * same context, config and engine.
         */
        val sSingle = JtWebSandboxClient()
    }

    private val dao by lazy { WebAppDb.instance.webAppDao }
    /**
     * Lazy, so it reads context on first use; touching it before init throws because context is
     * still unset.
     */
    private val offlineEngine by lazy { OfflineEngine(context) }
    lateinit var context : Context
        private set
    lateinit var config : SandboxConfig
        private set
    /**
     * Set in init only when a pre-cache config is given, and it stays null otherwise.
     */
    var preCacheWebview : ActivityJtWebContainerBinding? = null

    fun init( context: Context, config: SandboxConfig) {
        this.context = context
        this.config = config
        config.terminalOptions?.let { op ->
            val manager = TerminalConsoleManager.instance
            manager.setDebug(config.isDebug)
            manager.setCurrentEnv(config.envMode)
            manager.init(context, op)
            if (config.isDownloadOffline == true) {
                offlineEngine.queryAppList(op.productCode)
            }
        }
        config.preCacheWebConfig?.let { webConfig ->
            Log.d(TAG, "JTWebview preCacheWebConfig: ${webConfig.url}")
            // The configured URL is only logged; the inflated web view gets a blank page instead.
            preCacheWebview = ActivityJtWebContainerBinding.inflate(LayoutInflater.from(context))
            preCacheWebview?.jtWv?.apply {
                loadData("<html><body></body></html>", "text/html", "utf-8")
            }
        }
    }

    @MainThread
    fun open(context: Context, url:String, appId: String? = null, enterAnimId:Int? = null) {
        val openingUrl = handleUrl(context, url, appId)
        JtWebActivity.start(context, openingUrl, enterAnimId)
    }

    fun syncOfflineAppData(appId: String? = null) {
        config.terminalOptions?.productCode?.let { code ->
            offlineEngine.queryAppList(code, appId)
        }
    }

    /**
     * The app id comes from the argument, or else from the URL's offline app id query parameter.
     * With neither, the URL comes back unchanged.
     */
    fun handleUrl(context: Context, url: String, appId: String? = null):String {
        val urlObj = url.toUri()
        var offlineAppId = appId
        if (offlineAppId.isNullOrEmpty()) {
            offlineAppId = urlObj.getQueryParameter(OfflineHelper.OFFLINE_APP_ID)
        }
        Log.d(TAG, "url is $url , app id is $offlineAppId")
        var h5Url = url
        // Runs at most once; each break falls back to the online URL unless h5Url was already replaced
        while (!offlineAppId.isNullOrEmpty()) {
            val appInfo = dao.queryByKey(offlineAppId)
            Log.d(TAG, "appInfo: $appInfo")
            if (appInfo == null) {
                Log.d(TAG, "appInfo not found")
                break
            }
            Log.d(TAG, "config isOnline: ${config.isOnline}")
            // An app marked online, or a config forcing online mode, keeps the original URL
            // without touching any files.
            if (appInfo.online || config.isOnline == true) break
            // An outdated record starts a download, and this call still returns the online URL.
            if (appInfo.hasNewVersion()) {
                Log.d(TAG, "has new version: ${appInfo.version}")
                offlineEngine.download(appInfo)
                break
            }
            val curOfflineFile = OfflineHelper.getCurFile(context,offlineAppId)
            val newOfflineFile = OfflineHelper.getNewFile(context,offlineAppId)
            // A staged new bundle replaces the current folder before any path is resolved against
            // it.
            if (newOfflineFile.exists()) {
                FileUtils.deleteDir(curOfflineFile)
                FileUtils.rename(newOfflineFile, OfflineHelper.OFFLINE_PATH_CUR)
            }
            val urlPath = urlObj.path
            // An empty path resolves to the bundle root, e.g. path "/shop/" or "/shop" gives
            // <cur>/shop/index.html and no path gives <cur>/index.html.
            val urlPathFile = if (urlPath!=null && urlPath.isNotEmpty()) {urlObj.path!!}else{File.separator}
            val h5IndexHtml = File(curOfflineFile.absolutePath + urlPathFile.removeSuffix(File.separator) + File.separator + "index.html")
            Log.d(TAG, "h5IndexHtml is ${h5IndexHtml.absolutePath}")
            if (h5IndexHtml.exists()) {
                h5Url = "file://" + h5IndexHtml.absolutePath
                Log.d(TAG, "h5IndexHtml exists ,h5Url is $h5Url")
                if (urlObj.query!= null && urlObj.query!!.isNotEmpty()) {
                    h5Url += "?${urlObj.query}"
                }
                if (urlObj.fragment!= null && urlObj.fragment!!.isNotEmpty()) {
                    h5Url += "#${urlObj.fragment}"
                }
            }else {
                Log.d(TAG, "h5IndexHtml file not found ")
                offlineEngine.download(appInfo)
                break
            }
            Log.d(TAG,"test config isDebug: ${config.isDebug} enable: ${appInfo.testInfo?.enable} url: ${appInfo.testInfo?.url}")

            // In debug mode with test info enabled, a download starts even though the offline URL
            // has already been chosen.
            if (config.isDebug && appInfo.testInfo?.enable == true) {
                offlineEngine.download(appInfo)
            }
            break
        }
        // The online or offline tip depends only on whether h5Url still equals the input URL.
        val tipText = if (h5Url == url) "在线模式 URL：$h5Url" else "离线模式 URL：$h5Url"
        if (config.isDebug)
            Toast.makeText(context,tipText, Toast.LENGTH_SHORT).show()
        else
            Log.d(TAG,tipText)
        return h5Url
    }

    fun clean () {
        // Failures are only logged, so callers get no signal that the cleanup failed.
        thread {
            try {
                WebAppDb.instance.clearAllTables()
                FileUtils.deleteDir(File(context.filesDir, OfflineHelper.OFFLINE_WEB_FOLDER_NAME))
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.d(TAG,"clean error: ${e.message}")
            }
        }
    }

}
