/*
 * Guards the update flow with one shared flag, so that checks and dialog requests are skipped
 * while a dialog opened here is showing. checkUpdate tests the flag and then hands the work to
 * TerminalConsoleManager.checkUpdate. That call answers through one of two callbacks: one opens
 * the dialog through showUpdateDialog, the other starts a DownloadSilentManager download. Only the
 * dialog path sets the flag: showUpdateDialog sets it before showing, and the dialog's dismiss
 * callback clears it. A silent download therefore never blocks later checks.
 */
package com.zenvetix.android.update.manager

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.ReqVersionBean
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.manager.view.AppUpdateDialogFragment
import com.zenvetix.android.update.manager.view.DownloadSilentManager

object JtUpdateManager {
    /**
     * 使用该参数在内部限制升级弹窗弹出后，在升级取消前重复弹出弹窗
     * */
    var updateDialogIsShowing = false

    internal fun showUpdateDialog(
        bean: VersionBean,
        clickByUser: Boolean = false,
        activity: FragmentActivity
    ) {
        // The flag is tested again here because this function is internal and can be called
        // without checkUpdate. A dialog may also have opened after checkUpdate's own test.
        if (updateDialogIsShowing) {
            Log.d(
                JtUpdateManager::class.java.name,
                "检测更新弹框已弹出，本次忽略"
            )
            TerminalConsoleManager.instance.logCallBack?.invoke("检测更新弹框已弹出,本次弹框忽略弹出")
            return
        }
        // The flag is set before show, so any call made while the dialog is up is rejected. It
        // stays true until dismissCallBack runs; a dialog that is never dismissed blocks every
        // later check.
        updateDialogIsShowing = true


        // The file paths, browser-fallback flag and market package are read from the shared
        // options when the dialog is built.
        TerminalConsoleManager.instance.options.run {
            AppUpdateDialogFragment.newInstance(
                bean,
                clickByUser,
                this.apkFilePath,
                this.fileProviderPath,
                this.downFailOpenBrowser,
                this.customMarketPackage
            )
        }
            .apply {
                show(activity.supportFragmentManager, "updateDialog")
                dismissCallBack {
                    updateDialogIsShowing = false
                }
            }
    }

    fun checkUpdate(
        context: FragmentActivity,
        bean: ReqVersionBean? = null,
        clickByUser: Boolean = false,
        completeListener: (() -> Unit)? = null
    ) {
        // This return happens before any request is made, so completeListener is never invoked for
        // a skipped check.
        if (updateDialogIsShowing) {
            Log.d(
                JtUpdateManager::class.java.name,
                "检测更新弹框已弹出，本次忽略"
            )
            TerminalConsoleManager.instance.logCallBack?.invoke("检测更新弹框已弹出，本次请求忽略")
            return
        }

        // A non-null result either opens the dialog or, through downloadSilent, starts a download
        // with no dialog. Null results do nothing.
        TerminalConsoleManager
            .instance
            .checkUpdate(
                context = context,
                versionBean = bean,
                isClick = clickByUser,
                showUpdateDialog = {
                    it?.run {
                        // Inside run, this is the non-null VersionBean from the callback, and
                        // clickByUser is forwarded unchanged.
                        showUpdateDialog(
                            bean = this,
                            clickByUser = clickByUser,
                            activity = context
                        )
                    }
                },
                downloadSilent = {
                    it?.run {
                        //静默下载

                        DownloadSilentManager(
                            appContext = context,
                            apkFilePath = TerminalConsoleManager.instance
                                .options.apkFilePath,
                            data = this
                        ).doWork()
                    }
                },
                completeListener = completeListener
            )
    }
}
