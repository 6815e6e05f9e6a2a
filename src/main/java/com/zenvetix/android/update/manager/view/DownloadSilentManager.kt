/*
 * Downloads an update APK in the background while on Wi-Fi only, through the shared
 * DownloadManager, logging progress as its DownloadListener. doWork checks the inputs, skips the
 * work when this version's file exists and the download database records it as complete, and
 * otherwise calls downLoad. downLoad starts the transfer and registers a network callback that
 * cancels the task on a validated non-Wi-Fi network and restarts it on Wi-Fi. complete clears the
 * task state and unregisters that callback, and netWorkRegister keeps unregistering to a single
 * pass.
 */
package com.zenvetix.android.update.manager.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.util.Log
import com.zenvetix.android.download.DownloadListener
import com.zenvetix.android.download.DownloadManager
import com.zenvetix.android.download.db.DbHolder
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.utils.DownLoadFileUtil
import java.io.File

/**
 * 静默下载apk到指定目录
 */
class DownloadSilentManager (private val appContext: Context, private val apkFilePath: String, val data: VersionBean): DownloadListener{

    private val tag = "DownloadService"
    private var downLoadUrl: String? = null
    private var filePath: String? = null
    /**
     * Digest of URL plus file path, the same key doWork looks up in the database; non-null means a
     * task was started and has not completed.
     */
    private var mTaskId:String? = null

    private var netWorkListener : NetWorkStatus? = null

    private var netWorkRegister: Boolean = false

    inner class NetWorkStatus : ConnectivityManager.NetworkCallback() {

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Only validated networks trigger a switch, so capability changes on a network without
            // working internet are ignored.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (DownLoadFileUtil.isWifiConnected(appContext)) {
                    Log.d(NetWorkStatus::class.java.name, "当前在使用WiFi上网")
                    resume()
                } else {
                    Log.d(NetWorkStatus::class.java.name, "当前在使用其他网络")
                    stop()
                }
            }
        }
    }

    private fun unregisterNetWork( ) {
        // Makes repeated calls, and calls when nothing was registered, return at once.
        if (!netWorkRegister) {
            return
        }
        netWorkRegister = false
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (netWorkListener != null) {
            connectivityManager?.unregisterNetworkCallback(netWorkListener!!)
        }
        netWorkListener = null
    }

    private fun downLoad(downLoadUrl:String?, file: File) {
        if (downLoadUrl == null) {
            return
        }
        if (DownLoadFileUtil.isWifiConnected(appContext)) {
            if (downLoadUrl.isNotBlank()) {
                val uri = Uri.parse(downLoadUrl)
                // Only URLs whose path ends in .apk, or that have no path, are downloaded; a path
                // like /files/app.apk qualifies while /get does not.
                if (uri.path == null || uri.path!!.endsWith(".apk")) {
                    this.downLoadUrl = downLoadUrl
                    this.filePath = file.absolutePath

                    mTaskId = DownloadManager.digest(this.downLoadUrl +this.filePath.toString())
                    DownloadManager.getInstance().download(appContext, downLoadUrl, file.absolutePath, this)

                    //注册网络状态监听器
                    val request = NetworkRequest.Builder().build()
                    val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    netWorkListener = NetWorkStatus()
                    connectivityManager?.registerNetworkCallback(request, netWorkListener!!)
                    netWorkRegister = true
                }
            }
        }
    }

    override fun complete() {
        mTaskId = null
        downLoadUrl = null
        filePath = null
        //下载完成注销网络监听器
        unregisterNetWork()
        Log.d(tag, "下载完成")
    }

    override fun onFail(errMsg: String?) {
        Log.d(tag, "下载失败:$errMsg")
    }

    override fun onProgress(max: Long, progress: Long) {
        if (max > 0) {
            // max is checked first to avoid dividing by zero; progress 50 of max 200 gives
            // 50*100/200 = 25.
            val percent = (progress * 100 / max).toInt()
            Log.d(tag, "下载中,进度$percent")
        }
    }

    override fun repeat() {
        Log.d(tag, "重复下载")
    }

    //暂停下载
    fun stop() {
        // Uses downLoadUrl and filePath, which are null before downLoad and after complete.
        DownloadManager.getInstance().cancel(downLoadUrl,filePath)
    }

    //重新下载
    fun resume() {
        // A null mTaskId means downLoad never started a task or it has completed, so network
        // changes then start nothing.
        if (mTaskId!=null) {
            DownloadManager.getInstance().download(appContext,downLoadUrl,filePath,this)
        }
    }

    //静默下载
    fun doWork() {
        val downloadLink = data.downloadLink
        val versionCode = data.versionCode
        if (apkFilePath.isNotBlank()
           && downloadLink != null && downloadLink.isNotBlank()
           && versionCode!=null&&versionCode.isNotBlank()) {
                val file = DownLoadFileUtil.getSilentFile(appContext,apkFilePath,versionCode)
                if (file.exists()) {
                    val fileInfo = DbHolder(appContext).getFileInfo(DownloadManager.digest(downloadLink + file.absolutePath))
                    // Counts as finished only when the stored position equals the file size; a
                    // partial file falls through to downLoad.
                    if (fileInfo!=null && fileInfo.downloadLocation == fileInfo.size) {
                        Log.d(tag, "本地已存在该文件，当前认定${versionCode}已经静默下载完成")
                        //下载完成注销网络监听器
                        unregisterNetWork()
                        return
                    }
                }
                downLoad(downloadLink,file)
        }
    }
}
