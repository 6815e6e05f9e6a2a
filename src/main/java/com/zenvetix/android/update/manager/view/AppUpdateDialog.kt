/*
 * Shows a non-cancelable update prompt for a VersionBean and takes it through to an installer
 * intent. Construction clears the shared DownloadManager, fixes the target APK path under the
 * external cache directory, and then binds texts and buttons according to checkByUser and the
 * update strategy code. The update button sends links starting with "market" to a store intent.
 * Otherwise it starts a download through update(), or calls installApk() directly when a completed
 * silent download was found or this dialog already finished downloading. Download callbacks switch
 * between the button row and the loading row, and dismiss() cancels the download keyed by the same
 * link and file path.
 */
package com.zenvetix.android.update.manager.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zenvetix.android.download.DownloadListener
import com.zenvetix.android.download.DownloadManager
import com.zenvetix.android.download.db.DbHolder
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.databinding.DialogAppDialogBinding
import com.zenvetix.android.update.enum_.PlanBEnum
import com.zenvetix.android.update.R
import com.zenvetix.android.update.utils.DownLoadFileUtil
import com.zenvetix.android.update.utils.SpUtils
import java.io.File
import java.math.BigDecimal

/**
 * The Dialog is built on the fragment's context via requireContext, so the fragment must be
 * attached when this is constructed; the fragment is also kept so that the install-permission
 * result returns to it.
 */
@SuppressLint("SetTextI18n")
internal class AppUpdateDialog(
    private val updateDialogFragment: AppUpdateDialogFragment,
    private val data: VersionBean,
    //区分是手动更新还是自动更新
    private val checkByUser: Boolean = false,
    //APK文件名前缀
    private val apkFilePath: String = "",
    //FileProvider的authority
    private val fileProviderPath:String? = null,
    private val downFailOpenBrowser:PlanBEnum = PlanBEnum.NONE,
    private val customMarketPackage:String? = null,
) : Dialog(updateDialogFragment.requireContext(), R.style.UpdateAppDialogStyle) {


    /**
     * Assigned in init before any other member touches views.
     */
    private var viewBinding: DialogAppDialogBinding
    //记录本次是否存在静默下载
    private var hasSilentFile = false
    //下载关联的taskId
    private var mTaskId:Long? = null
    //缓存目录根路径
    private var pathRoot:String? = null
    //记录本次下载的文件
    private var apkFile:File? = null
    //防止重复提交
    private var downloadFinish = false
    private val tag = "AppUpdateDialog"
    //是否选择本次跳过对应版本
    private var skipSelect = false


    /**
     * Order matters: initFilePath runs before initView so that apkFile is set before any click can
     * reach update(), dismiss() or installApk(). Cancelable is turned off on both the fragment and
     * the dialog, so back presses and outside touches do not close it.
     */
    init {
        viewBinding = DialogAppDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(viewBinding.root)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        //禁止取消
        updateDialogFragment.isCancelable = false
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        //清除下载管理器中的数据
        DownloadManager.getInstance().clear()
        //首先初始化路径
        initFilePath(context)
        initView(context)
    }


    //提供获取网络状态
    private fun getNetStatus(context: Context):Boolean{
        // Returns true only when there is an active network whose capabilities include internet; a
        // missing service, no active network or null capabilities all give false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetwork?.let{
            cm.getNetworkCapabilities(it)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }?:false
    }



    /**
     * 点击跳转谷歌市场
     */
    private fun goGoogleMarket() {
        try {
            // The whole link is the intent data; the update button calls this only for links that
            // start with "market".
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadLink))
            // 启动市场指定应用时，优先使用上层传递的包名
            if(customMarketPackage.isNullOrBlank()){
                // With no custom package the intent is pinned to the Play Store package, so a
                // device without that app throws and lands in the catch, which logs the message
                // and shows it as a toast.
                intent.setPackage("com.android.vending")
            }else{
                intent.setPackage(customMarketPackage)
            }
            // 无 Activity 上下文地启动页面，需要补充 NEW_TASK 标志
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            TerminalConsoleManager.instance.logCallBack?.invoke("跳转谷歌应用市场报错,原因:${e.message}")
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 隐藏取消按钮
     */
    private fun hideCancel(){
        // The divider is hidden together with the button so that the bottom row holds only the
        // update button.
        viewBinding.btnCancel.visibility = View.GONE
        viewBinding.viewLine.visibility = View.GONE
    }

    /**
     * 用于初始化地址
     */
    private fun initFilePath(context: Context){
        // externalCacheDir may be null; then pathRoot and apkFile stay null and the later
        // download, cancel and install calls receive a null path.
        pathRoot = context.externalCacheDir?.absolutePath
        pathRoot?.takeIf { it.isNotBlank() }?.let {pathRootLocal->
            val parentDir = "$pathRootLocal/ApkFile/"
            if (!File(parentDir).exists()){
                File(parentDir).mkdirs()
            }
            // Example: with apkFilePath "app" and versionCode "120", the file is
            // <cache>/ApkFile/app_120.apk.
            apkFile = File(parentDir + "${apkFilePath}_${data.versionCode}.apk")
            Log.d(tag,apkFile?.path ?: "")
        }
    }

    /**
     * 页面基础组件显示
     */
    private fun initView(context: Context) {
        viewBinding.tvVersion.text = data.versionCode
        // Unlike the update button, this opens the link with any handler and without a package
        // restriction.
        viewBinding.tvVersion.setOnClickListener {
            try {
                val uri = Uri.parse(data.downloadLink)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(uri)
                context.startActivity(intent)
            }catch (throwable:Throwable){
                TerminalConsoleManager.instance.logCallBack?.invoke("用户点击版本号跳转浏览器下载报错,报错的原因,${throwable.message}")
                throwable.printStackTrace()
            }
        }
        viewBinding.tvContent.text = data.updatePresentation
        viewBinding.tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        viewBinding.btnCancel.setOnClickListener {
            TerminalConsoleManager.instance.logCallBack?.invoke("用户取消更新")
            // A skipped version is saved only for an automatically shown dialog with strategy "2"
            // while the skip box is ticked; user-triggered checks never record a skip. Every path
            // still ends in dismiss(), which also cancels the download.
            if (!checkByUser){
                //被动启动的弹窗，需要额外处理
                if (TextUtils.equals(data.updateStrategy?.code,"2")&&skipSelect){
                    //记录用户选择跳过的版本
                    TerminalConsoleManager.instance.logCallBack?.invoke("用户取消更新,并勾选了弱提示跳过当前版本更新")
                    data.versionCode?.let {curVersion->
                        SpUtils.saveSkipVersion(curVersion)
                    }
                }
            }
            dismiss()
        }
        // The silent file counts as ready only if the record keyed by digest(link + file path)
        // shows downloadLocation equal to size. An existing file with no record, or with a partial
        // one, leaves hasSilentFile false and keeps the normal download flow.
        val targetFile = DownLoadFileUtil.getSilentFile(context,apkFilePath,data.versionCode)
        targetFile.takeIf { it.exists() }?.let { currentFile ->
            val savedInfo = DbHolder(context).getFileInfo(DownloadManager.digest(data.downloadLink + currentFile.absolutePath))
            //判断当前对应的文件是否下载完成
            val hasSilent = savedInfo?.let { fileInfo->
                fileInfo.downloadLocation == fileInfo.size
            }?:false
            if (hasSilent){
                TerminalConsoleManager.instance.logCallBack?.invoke("本地已存在该文件，当前认定${data.versionCode}"+"已经静默下载完成")
                Log.d(tag,"本地已存在该文件，当前认定${data.versionCode}"+"已经静默下载完成")
                // Both buttons switch to install wording, but btnCancel keeps its cancel
                // behaviour: skip recording, then dismiss.
                hasSilentFile = true
                //有可能静默下载的包可以安装
                viewBinding.btnCancel.text = context.getString(R.string.update_dialog_install_skip)
                viewBinding.btnUpdate.text = context.getString(R.string.update_dialog_install_rightnow)
                viewBinding.tvSilentHint.visibility = View.VISIBLE
            }
        }
        //更新按钮
        viewBinding.btnUpdate.setOnClickListener {
            //先判断地址是否合法
            if (data.downloadLink.isNullOrBlank()){
                TerminalConsoleManager.instance.logCallBack?.invoke("下载连接返回为空,无法下载")
                return@setOnClickListener
            }
            // Market links are checked before the downloaded-file flags, so they never reach
            // installApk().
            if (data.downloadLink?.startsWith("market") == true) {
                TerminalConsoleManager.instance.logCallBack?.invoke("当前版本为跳转谷歌市场")
                goGoogleMarket()
                return@setOnClickListener
            }
            // Either flag means a full APK is already on disk, so a second press installs instead
            // of starting a new download.
            if (!hasSilentFile && !downloadFinish){
                update()
            }else{
                TerminalConsoleManager.instance.logCallBack?.invoke("已下载完成,直接安装,不再进行下载")
                installApk()
            }
        }
        // Strategy codes change the layout only for automatically shown dialogs: "0" removes the
        // cancel button and "2" shows the skip option. User-triggered checks keep the default
        // layout.
        if (!checkByUser&&TextUtils.equals(data.updateStrategy?.code,"0")){
            //强制更新隐藏取消按钮
            hideCancel()
        }else if (!checkByUser&&TextUtils.equals(data.updateStrategy?.code,"2")){
            //点击选项
            viewBinding.llSkip.visibility = View.VISIBLE
            // Each tap toggles skipSelect and swaps the background and tick icon together, so the
            // visuals mirror the flag that the cancel button reads.
            viewBinding.llSkip.setOnClickListener{
                skipSelect = !skipSelect
                viewBinding.llSkipIvBg.setBackgroundResource(if (skipSelect) {
                    R.drawable.update_dialog_cb_select
                }else{
                    R.drawable.update_dialog_cb_nor
                })
                viewBinding.ivSkip.visibility = if (skipSelect) { View.VISIBLE } else { View.GONE }
            }
        }
    }


    /**
     * Strings without a dot are returned unchanged; others are rounded half-up to two decimals, so
     * "12.345" becomes "12.35".
     */
    private fun round(s: String): String {
        if (!s.contains(".")) {
            return s
        }
        return BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
    }



    /**
     * 拉起更新
     */
    private fun update() {
        //地址为空或者不是apk地址时无法更新
        if (data.downloadLink.isNullOrBlank() || data.downloadLink?.let {
                // The check uses the parsed URI path, which excludes the query. A path of /app.apk
                // with the query ?v=2 passes, while a path of /get with the query ?f=app.apk is
                // rejected.
                Uri.parse(it)
            }?.path?.endsWith(".apk") == false){
            Toast.makeText(context, context.getString(R.string.update_dialog_url_error), Toast.LENGTH_SHORT).show()
            TerminalConsoleManager.instance.logCallBack?.invoke("链接配置异常,无法更新")
            return
        }
        if (!getNetStatus(context)) {
            Toast.makeText(context, context.getString(R.string.update_dialog_network_error), Toast.LENGTH_SHORT).show()
            TerminalConsoleManager.instance.logCallBack?.invoke("网络异常,无法更新")
            return
        }
        // Progress is reset to "0" before each start; onFail later reads this text to decide
        // whether the browser fallback may appear.
        viewBinding.tvProgress.text = "0"
        viewBinding.llUpdateBtn.visibility = View.GONE
        viewBinding.llLoading.visibility = View.VISIBLE
        // The download is registered under the link and the apkFile path, the same pair that
        // dismiss() cancels.
        DownloadManager.getInstance().download(
            context, data.downloadLink,
            apkFile?.absolutePath, object : DownloadListener {
                override fun complete() {
                    TerminalConsoleManager.instance.logCallBack?.invoke("下载成功")
                    Log.e(tag, "下载完成")
                    mTaskId = null
                    // Setting downloadFinish makes later update presses install directly. The
                    // button text changes to install so the user can press it again after
                    // returning from the permission settings.
                    downloadFinish = true
                    viewBinding.llUpdateBtn.visibility = View.VISIBLE
                    viewBinding.llLoading.visibility = View.GONE
                    viewBinding.btnUpdate.text = context.getString(R.string.update_dialog_install_rightnow)
                    installApk()
                }

                override fun onProgress(maxLocation: Long, currentLocation: Long) {
                    Log.e(tag, "$maxLocation,$currentLocation")
                    if (maxLocation > 0){
                        //防止出现除以0的异常
                        viewBinding.tvProgress.text = round((currentLocation * 100 / maxLocation).toString())
                    }
                }

                override fun onFail(error: String?) {
                    // The button row is restored first, so every failure leaves the update button
                    // usable for a retry.
                    viewBinding.llUpdateBtn.visibility = View.VISIBLE
                    viewBinding.llLoading.visibility = View.GONE
                    Log.e(tag, error ?: "下载失败")
                    when(downFailOpenBrowser){
                        PlanBEnum.NONE->{
                            TerminalConsoleManager.instance.logCallBack?.invoke("下载失败,吐司提示,失败原因:$error")
                            Toast.makeText(
                                context, error ?: context.getString(R.string.update_dialog_download_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        PlanBEnum.DIALOG_HINT->{
                            // The browser dialog appears only while the progress text is still
                            // "0", that is, when no progress of 1% or more was displayed. A later
                            // failure under DIALOG_HINT, or any other PlanBEnum value besides
                            // NONE, only restores the buttons.
                            if (viewBinding.tvProgress.text.toString() == "0"){
                                TerminalConsoleManager.instance.logCallBack?.invoke("下载失败,触发弹框提示跳转浏览器预案")
                                AppUpdateOpenBrowserDialog(context, data).show()
                            }
                        }
                        else->{}
                    }
                }

                // A repeated request only logs; the loading row stays visible.
                override fun repeat() {
                    Log.e(tag, "下载重复")
                }
            })
    }


    override fun dismiss() {
        // Every close, including the cancel button, cancels the download registered for this link
        // and file.
        DownloadManager.getInstance().cancel(data.downloadLink,apkFile?.absolutePath)
        super.dismiss()
    }


    /**
     * 安装下载好的APK
     */
    fun installApk() {
        // The silent file found when the dialog opened wins over apkFile, even if this dialog has
        // also downloaded apkFile.
        val target: File? = if (hasSilentFile) {
            DownLoadFileUtil.getSilentFile(context,apkFilePath,data.versionCode)
        }else{
            apkFile
        }
        // A null target is only logged here; the return happens at the start of the try block.
        target ?: run {
            TerminalConsoleManager.instance.logCallBack?.invoke("安装报错,报错原因:目标文件找不到")
        }
        try {
            target ?: return
            val packageManager = context.packageManager ?: return
            // getPackageArchiveInfo returns null for unreadable or non-APK files, which ends the
            // install without a log.
            val packageInfo = packageManager.getPackageArchiveInfo(target.absolutePath, 0) ?: return
            val packageName = packageInfo.packageName
            // The archive must carry this app's own package name; any other APK is refused and
            // logged.
            if (!TextUtils.equals(packageName, context.packageName)) {
                TerminalConsoleManager.instance.logCallBack?.invoke("安装报错,报错原因:包名不匹配")
                Log.e(tag,
                    "包名不对，下载的包名" + packageName
                            + "，应用自身包名" + context.packageName
                )
                return
            }
            // The unknown-sources check runs only on API 26 to 29, so on R and above the installer
            // intent is sent directly. When permission is missing, the settings page is opened and
            // the fragment receives the result under APP_UPDATE_INSTALL_REQ; this call itself does
            // not retry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !packageManager.canRequestPackageInstalls()) {
                val uri = Uri.parse("package:" + context.packageName)
                updateDialogFragment.startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri),
                    APP_UPDATE_INSTALL_REQ
                )
                TerminalConsoleManager.instance.logCallBack?.invoke("安装报错,报错原因:未知应用权限未打开")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // A non-empty fileProviderPath is used as the authority; otherwise packageName +
            // ".fileprovider" is used. The provider must cover the APK's directory, or
            // getUriForFile throws into the catch below.
            val authority = if (!fileProviderPath.isNullOrEmpty()) {fileProviderPath?:""}else{
                context.packageName + ".fileprovider"
            }
            val apkUri = FileProvider.getUriForFile(context, authority, target)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }catch (e:Throwable){
            TerminalConsoleManager.instance.logCallBack?.invoke("安装报错,报错原因:${e.message}")
            e.printStackTrace()
        }
    }

    companion object{
        /**
         * Request code for the unknown-sources settings screen, used by the fragment to match the
         * returning result.
         */
        const val APP_UPDATE_INSTALL_REQ = 911
    }

}
