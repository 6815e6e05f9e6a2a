/*
 * Full-screen page with a back bar that shows a title and loads a URL in a WebView, both read from
 * the Intent extras that openActivity puts in.
 */
package com.zenvetix.android.update.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenvetix.android.update.databinding.DialogAppCommonWebviewActivityBinding

internal class CommonWebviewActivity : AppCompatActivity() {

    private val binding: DialogAppCommonWebviewActivityBinding by lazy {
        DialogAppCommonWebviewActivityBinding.inflate(
            layoutInflater
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        val titleStr = intent.getStringExtra("title")
        // If the "url" extra is absent, the WebView loads nothing and the page stays empty.
        val url = intent.getStringExtra("url")
        binding.tvTitle.text = titleStr

        binding.llBack.setOnClickListener { finish() }

        val webSettings = binding.webview.settings
        webSettings.javaScriptEnabled = true //JavaScript
        webSettings.setSupportZoom(true)  //缩放
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.builtInZoomControls = false
        webSettings.defaultFontSize = 16 //字体大小
        webSettings.domStorageEnabled = true
        if (url != null) {
            binding.webview.loadUrl(url)
        }
    }

    override fun onDestroy() {
        // Passing true also clears the cached disk files, so each visit starts without earlier
        // cached content.
        binding.webview.clearCache(true)
        super.onDestroy()
    }

    companion object{
        /**
         * The extra keys here must match the ones onCreate reads, or the page opens with no title
         * or URL.
         */
        fun openActivity(context : Context,title:String,url:String){
            val intent = Intent(context,CommonWebviewActivity::class.java)
            intent.putExtra("title",title)
            intent.putExtra("url",url)
            context.startActivity(intent)
        }
    }
}
