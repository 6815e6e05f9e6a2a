/*
 * Shows a centered, full-width dialog that offers to open the update's download link in an
 * external app. Cancel only dismisses; Open dismisses first, then fires an ACTION_VIEW intent for
 * data.downloadLink and prints any failure instead of crashing.
 */
package com.zenvetix.android.update.manager.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.zenvetix.android.update.R
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.databinding.DialogAppOpenBrowserBinding

class AppUpdateOpenBrowserDialog(private val mContext: Context, private var data: VersionBean) : Dialog(mContext, R.style.UpdateAppDialogStyle) {

    private lateinit var viewBinding: DialogAppOpenBrowserBinding

    init {
        viewBinding = DialogAppOpenBrowserBinding.inflate(LayoutInflater.from(mContext))
        setContentView(viewBinding.root)
        window?.
            let {
                it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                it.setGravity(Gravity.CENTER)
            }
        viewBinding.tvCancel.setOnClickListener {
            this.dismiss()
        }
        viewBinding.tvOpen.setOnClickListener {
            this.dismiss()
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = Uri.parse(data.downloadLink)
                intent.setData(uri)
                context.startActivity(intent)
            }.recoverCatching {
                it.printStackTrace()
            }.getOrNull()
        }
    }

    override fun show() {
        runCatching {
            // Showing on a finishing, destroyed or windowless Activity is skipped; the return
            // leaves show itself because runCatching is inline, and an exception from super.show
            // is printed instead of thrown.
            if (mContext is Activity && (mContext.isFinishing||mContext.window==null||mContext.isDestroyed)) {
                return
            }
            super.show()
        }.recoverCatching {
            it.printStackTrace()
        }.getOrNull()
    }

}
