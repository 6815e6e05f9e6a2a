/*
 * Hosts a sandbox web container as a Flutter platform view. The constructor uses the pre-cached
 * binding when the creation args ask for it and one exists, otherwise it inflates a new one. It
 * then styles the view, loads the url and records the binding in mapBinding under viewId. A
 * per-view channel named "JtWebView_<viewId>" handles backPress and callH5 on that binding until
 * dispose removes the handler and the map entry.
 */
package com.jt.express.web.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.databinding.ActivityJtWebContainerBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class JtPlatformWebView(
    binaryMessenger: BinaryMessenger,
    context: Context,
    private val viewId: Int?, map: Map<String, Any>?
) : PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Assigned only when the creation args map is non-null, so getView and channel calls depend on
     * those args.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var binding: ActivityJtWebContainerBinding

    //通信通道
    private val methodChannel: MethodChannel

    override fun getView(): View {
        return binding.root
    }

    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        mapBinding.remove(viewId)
    }

    //the methodChannel will be used to communicate between java and flutter
    init {

        //根据 viewId 和原生view进行通信
        methodChannel = MethodChannel(binaryMessenger, "JtWebView_$viewId")
        //通信回调处理
        methodChannel.setMethodCallHandler(this)
        if (null != map) {
            // The flag must be the string "true"; a boolean true sent from Dart does not match it.
            binding = if (map["preCache"] == "true" && null != JtWebSandboxClient.instance.preCacheWebview) {
                JtWebSandboxClient.instance.preCacheWebview!!
            } else {
                ActivityJtWebContainerBinding.inflate(LayoutInflater.from(context))
            }
            //设置进度条颜色
            map["progressColor"]?.let { color ->
                if (color.toString().isNotBlank() && color.toString().startsWith("#")) {
                    binding.jtWvProgress.setColor(color.toString())
                }
            }
            binding.jtWv.setProgressBar(binding.jtWvProgress)
            //设置用户代理
            if (!map["userAgent"]?.toString().isNullOrEmpty()) {
                // Appends after one space, so a default agent "X" with userAgent "App/1" becomes
                // "X App/1".
                binding.jtWv.settings.userAgentString =
                    binding.jtWv.settings.userAgentString.plus(" ").plus(map["userAgent"])
            }
            // A missing url is loaded as the text "null".
            binding.jtWv.load(map["url"].toString(), map["appId"] as String?)
            // Keyed by platform view id so the binding can be found from outside this instance
            // until the view is disposed.
            mapBinding[viewId!!] = binding
        }


    }

    companion object {
        /**
         * Shared by all views and keyed by viewId; each entry lasts from construction until
         * dispose.
         */
        var mapBinding: HashMap<Int, ActivityJtWebContainerBinding> = HashMap()
    }


    //flutter通过methodChannel调用native方法,执行之后通过result返回给flutter
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.e("JtPlatformWebView", "method:" + call.method + "--->")
        // Other method names get no reply.
        when (call.method) {
            "backPress" -> {
                Log.e("JtPlatformWebView", "onback:" + call.method)
                //如果可以返回，则返回，否则返回false
                this.binding.jtWv.onBack {
                    Log.e("JtPlatformWebView", "onMethodCall:" + call.method + "--->" + it)
                    result.success(it)
                }
            }

            "callH5" -> {
                // Arguments are sent as their toString form, so a map {a: 1} from Dart arrives as
                // "{a=1}".
                binding.jtWv.callH5(call.arguments.toString()){
                    result.success(it)
                }

            }


        }


    }


}
