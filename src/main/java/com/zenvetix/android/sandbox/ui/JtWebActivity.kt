/*
 * Hosts a single web view screen. start() puts a URL into an Intent. On creation, the base class
 * hooks bind the view model, attach the progress view and system bar styling, then load that URL.
 * Back presses go to the web view first.
 */
package com.zenvetix.android.sandbox.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.zenvetix.android.sandbox.R
import com.zenvetix.android.sandbox.databinding.ActivityJtWebContainerBinding

class JtWebActivity: BaseWebActivity<ActivityJtWebContainerBinding, JtWebViewModel>(ActivityJtWebContainerBinding::inflate) {

    companion object {
        const val JT_NATIVE_CALL_H5_API = "jtNativeCallH5Api"
        /**
         * start() writes the URL under this key and initData() reads it back.
         */
        const val URL_KEY = "URL_KEY"

        /**
         * 启动JtWebActivity
         */
        fun start(context: Context, url: String, requestCode: Int? = null) {
            // If the context is an Activity and requestCode is given, startActivityForResult is
            // used. If the context is an Activity but requestCode is null, let yields null and the
            // elvis falls through to a plain startActivity. Any other context takes the else
            // branch.
            val intent = Intent(context, JtWebActivity::class.java)
            // 1. 解决启动页面URL参数
            intent.putExtra(URL_KEY, url)
            // 2. 解决页面跳转方式
            if (context is Activity) requestCode?.let { code ->
                context.startActivityForResult(
                    intent,
                    code
                )
            } ?: context.startActivity(intent)
            else {
                // A non-Activity context has no task of its own to launch into, so Android
                // requires FLAG_ACTIVITY_NEW_TASK here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Assigned in initViewModel, which onCreate calls before the other hooks; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: JtWebViewModel
    /**
     * 初始化viewModel
     */
    override fun initViewModel() {
        // Setting the lifecycle owner lets LiveData expressions in the layout observe and refresh.
        binding.lifecycleOwner = this
        // Scoped to this activity, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(this).get(JtWebViewModel::class.java)
        binding.viewModel = viewModel
    }

    /**
     * 初始化View,多为View的控制事件等操作
     */
    override fun initView() {
        binding.jtWv.setProgressBar(binding.jtWvProgress)

        // With the defaults, statusBarDark is false, so statusBarDarkFont receives true,
        // fitsSystemWindows receives true, and the navigation bar uses navigation_white.
        setTheme()
    }

    /**
     * 初始化数据
     */
    override fun initData() {

        // A missing extra falls back to an empty string, so loadUrl always receives a non-null
        // String.
        val url = intent.getStringExtra(URL_KEY) ?: ""

        binding.jtWv.loadUrl(url)

    }

    override fun onBackPressed() {
        binding.jtWv.onBack {
            Log.i("JtWebSandboxClient", "onBackPressed $it")
            // super.onBackPressed runs only when the callback value is false; otherwise the
            // activity stays open.
            if (!it) {
                super.onBackPressed()
            }
        }
    }

    /**
     * 配置ImmersionBar
     * @param statusBarDark true状态栏颜色为黑,反之为白
     * @param fitsWindow true 向上移一个状态栏高度, 避免状态栏遮挡标题栏位置布局错乱的问题
     * @param navColor 底部navigation Color
     */
    fun setTheme(
        statusBarDark: Boolean = false,
        fitsWindow: Boolean = true,
        navColor: Int = R.color.navigation_white
    ) {
        // statusBarDark is inverted before being passed, e.g. statusBarDark = true gives
        // statusBarDarkFont(false).
        val immersionBar =
            ImmersionBar.with(this).transparentStatusBar()
                // 默认状态栏字体颜色为黑色
                .statusBarDarkFont(!statusBarDark)
                // 指定导航栏背景颜色
                .navigationBarColor(navColor)
                // 是否可以修改状态栏字体颜色，一般用来解决状态栏和布局顶部重叠问题
                .fitsSystemWindows(fitsWindow)
        // None of the chained settings take effect until init() is called.
        immersionBar.init()
    }


}
