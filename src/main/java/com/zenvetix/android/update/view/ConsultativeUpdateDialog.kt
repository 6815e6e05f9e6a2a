/*
 * Modal dialog that shows each ConsultativeBean name in the title and as a clickable link in the
 * body; each link opens that bean's presentationUrl in CommonWebviewActivity. Back presses and
 * outside taps do not close it. Declining logs the choice and ends the process, and accepting
 * dismisses the dialog and runs submitCallBack. The title, the HTML body and the span loop all
 * walk resultList in the same order, so the n-th link is paired with the n-th bean's name.
 */
package com.zenvetix.android.update.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.zenvetix.android.update.R
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.ConsultativeBean
import com.zenvetix.android.update.databinding.DialogAppConsultativeUpdateBinding
import kotlin.system.exitProcess

internal class ConsultativeUpdateDialog(
    private val context: Context,
    private val resultList: List<ConsultativeBean>,
    submitCallBack: () -> Unit
) : Dialog(context, R.style.UpdateAppDialogStyle) {

    private var viewBinding: DialogAppConsultativeUpdateBinding =
        DialogAppConsultativeUpdateBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(viewBinding.root)
        window?.apply {
            // Full screen width, height wrapped to the content, centred.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        viewBinding.tvTitle.text = buildTitle()

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan
        // onClick.
        viewBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        val contentHtml = Html.fromHtml(getTextContent())
        val builder = SpannableStringBuilder(contentHtml)
        // The span offsets come from contentHtml and are applied to builder, which copies that
        // text, so the positions line up.
        val urlSpans = contentHtml.getSpans(0, contentHtml.length, URLSpan::class.java)
        // i counts the links in order. With two beans, getTextContent writes two anchors, and the
        // second URLSpan gets resultList[1].consultativeName as its page title.
        var i = 0
        for (span in urlSpans) {
            //设置自定义的URL点击跳转, in place of the URLSpan, which a click would reach first
            builder.removeSpan(span)
            builder.setSpan(
                CustomUrlSpan(title = resultList[i++].consultativeName, url = span.url),
                contentHtml.getSpanStart(span),
                contentHtml.getSpanEnd(span),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        viewBinding.tvContent.text = builder

        viewBinding.tvCancel.setOnClickListener {
            TerminalConsoleManager.instance.logCallBack?.invoke("协议更新弹框，用户点击了不同意")
            // Ends the whole process with status 0, so nothing after this runs.
            exitProcess(0)
        }

        viewBinding.tvSubmit.setOnClickListener {
            // The dialog is dismissed before submitCallBack runs, so the callback can show other
            // UI freely.
            dismiss()
            submitCallBack.invoke()
        }
    }

    private fun getTextContent() = buildString {
        append("<p>")
        for (bean in resultList) {
            append("<a href=\"" + bean.presentationUrl + "\" target=\"_blank\">")
            append("[" + bean.consultativeName + "]")
            append("</a>")
        }
        append(context.getString(R.string.update_consultative_dialog_content_hint))
        append("</p>")
    }

    private fun buildTitle() = buildString {
        for (bean in resultList) {
            append("[" + bean.consultativeName + "]")
        }
        append(context.getString(R.string.update_consultative_dialog_title_hint))
    }

    /**
     * Replaces the default link handling: a tap opens the page with this dialog's context, and the
     * link is drawn in a fixed colour with no underline.
     */
    inner class CustomUrlSpan(var title: String?, var url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            CommonWebviewActivity.openActivity(context, title ?: "", url)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#175BEF")
            ds.isUnderlineText = false
        }
    }
}
