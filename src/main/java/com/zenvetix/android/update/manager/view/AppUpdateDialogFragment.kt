/*
 * Hosts the app-update dialog inside a DialogFragment. newInstance packs the version data and
 * options into the arguments Bundle, and onCreateDialog reads them back with defaults to build an
 * AppUpdateDialog. When the install request returns RESULT_OK, onActivityResult hands control to
 * that dialog's installApk. A callback set through dismissCallBack runs on every dismissal, and
 * show commits an ordinary add transaction after setting DialogFragment's internal shown flags by
 * reflection.
 */
package com.zenvetix.android.update.manager.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.enum_.PlanBEnum
import java.lang.reflect.Field

class AppUpdateDialogFragment : DialogFragment() {

    companion object {
        /**
         * Keys here must match those read in onCreateDialog; a null fileProviderPath or
         * customMarketPackage is stored as null and read back as an empty string.
         */
        fun newInstance(
            data: VersionBean,
            checkByUser: Boolean=false,
            apkFilePath: String = "",
            fileProviderPath: String? = null,
            downFailOpenBrowser: PlanBEnum = PlanBEnum.NONE,
            customMarketPackage: String? = null
        ): AppUpdateDialogFragment {
            val args = Bundle()
            args.putSerializable("data", data)
            args.putBoolean("checkByUser", checkByUser)
            args.putString("apkFilePath", apkFilePath)
            args.putString("fileProviderPath", fileProviderPath)
            args.putSerializable("downFailOpenBrowser", downFailOpenBrowser)
            args.putString("customMarketPackage", customMarketPackage)
            val fragment = AppUpdateDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Held only in memory, so it is not restored when the fragment is recreated.
     */
    private var callback: (()->Unit)? = null

    fun dismissCallBack(callback: (()->Unit)) {
        this.callback = callback
    }

    // A cancel is always followed by onDismiss, so the callback runs once either way.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.invoke()
    }

    /**
     * The cast holds because onCreateDialog always returns an AppUpdateDialog; any other request
     * code or result falls through to the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //请求码 911 返回成功后安装 apk
        if (requestCode == AppUpdateDialog.APP_UPDATE_INSTALL_REQ && resultCode == Activity.RESULT_OK) {
            (dialog as AppUpdateDialog).installApk()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        // Requires arguments from newInstance, since the non-null cast throws if the Bundle or its
        // data entry is missing.
        val data = args?.getSerializable("data") as VersionBean
        //是否用户主动检查版本
        val checkByUser = args.getBoolean("checkByUser")
        val apkFilePath = args.getString("apkFilePath")?:""
        val fileProviderPath = args.getString("fileProviderPath") ?: ""
        val customMarketPackage = args.getString("customMarketPackage")?:""
        val downFailOpenBrowser = (args.getSerializable("downFailOpenBrowser") as? PlanBEnum)?: PlanBEnum.NONE
        return AppUpdateDialog(this,
            data,
            checkByUser,
            apkFilePath=apkFilePath,
            fileProviderPath=fileProviderPath,
            downFailOpenBrowser=downFailOpenBrowser,
            customMarketPackage=customMarketPackage
        )
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Setting mDismissed to false and mShownByMe to true puts the fragment in the state
        // DialogFragment.show would, so dismissal treats the dialog as shown by this fragment;
        // getDeclaredField throws if these private fields are absent.
        val mDismissed: Field = DialogFragment::class.java.getDeclaredField("mDismissed")
        mDismissed.isAccessible = true
        mDismissed.set(this, false)
        val mShownByMe: Field = DialogFragment::class.java.getDeclaredField("mShownByMe")
        mShownByMe.isAccessible = true
        mShownByMe.set(this, true)
        val ft: FragmentTransaction = manager.beginTransaction()
        //参考系统源码
        ft.add(this, tag)
        ft.commit()
    }
}
