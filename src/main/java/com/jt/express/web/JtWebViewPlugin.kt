/*
 * Bridges a web sandbox and Flutter in both directions. Dart calls on the "jtwebviewplugin"
 * channel open a sandbox page or clear its cache, and native API requests from sandboxed pages go
 * back over the same channel to Dart, with the answers passed back to the page. The channel lives
 * in the companion object and is created in onAttachedToEngine, so that step must run before any
 * request is forwarded. init installs an interceptor that sends requests through invokeMethod, and
 * the Activity callbacks keep the Activity that openWebView needs.
 */
package com.jt.express.web

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvetix.android.sandbox.IWebLogChannel
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.PreCacheWebConfig
import com.zenvetix.android.sandbox.SandboxConfig
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import com.zenvetix.android.sandbox.channel.BaseResp
import com.zenvetix.android.sandbox.channel.DefaultChannelApiInterceptor
import com.zenvetix.android.update.bean.TerminalOptionsBean
import com.jt.express.web.view.JtPlatformWebViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

class JtWebViewPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    companion object {
        //通信通道
        private lateinit var webViewChannel: MethodChannel


        /**
         * Created on first access under a lock, and the usual target of init; any other instance
         * reaches the same channel through the companion.
         */
        val instance: JtWebViewPlugin by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            JtWebViewPlugin()
        }


    }

    val TAG = "JtWebViewPlugin"


    /**
     * Forwards one sandbox request to Dart and turns the Dart reply into a BaseResp for the
     * callback, which is completed later on the reply, not here. If the method is null or empty,
     * the call returns at once and never completes the callback.
     */
    private fun invokeMethod(
        method: String?,
        params: JSONObject?,
        callback: CompletionHandler<BaseResp>?,
    ) {
        Log.e(TAG, "process()---method:->${method}--params:-->${params}-----${hashCode()}")

        Log.e(
            TAG,
            "current Thread----->${Thread.currentThread().name}--${android.os.Process.myPid()}----->${Thread.currentThread().id}"
        )
        if (method.isNullOrEmpty()) {
            return
        }

        webViewChannel.invokeMethod(
            method, if (params == null) {
                null
            } else {
                // The JSONObject is reparsed into a plain Map so the standard codec can send it;
                // Gson reads numbers as Double, so {"n":1} reaches Dart as {n: 1.0}.
                Gson().fromJson<Map<String, Any>>(
                    params.toString(),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            }, object : Result {
                override fun success(result: Any?) {
                    Log.e(TAG, "process()---success:->${method}--result:-->${result}")
                    callback?.complete(BaseResp.success(result))
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?,
                ) {
                    Log.d(TAG, "process()---error:->${method}--error:-p0->${errorCode}--->${errorMessage}-->${errorDetails}")
                    // A null errorMessage becomes the text "null" through toString.
                    callback?.complete(BaseResp.fail(errorMessage.toString(), errorDetails))
                }

                override fun notImplemented() {
                    // Dart had no handler registered for this method name.
                    callback?.complete(BaseResp.fail("No found Method"))
                }
            }
        )
    }

    /**
     * Configures the sandbox client. interceptMessageList names the optional methods that Dart
     * answers instead of the default interceptor, and tokenCls, preCacheWebConfig and channel are
     * passed through unchanged.
     */
    fun init(
        context: Context, debug: Boolean, env: Int,
        interceptMessageList: List<String>, config: TerminalOptionsBean,
        tokenCls: List<Any>? = null,
        preCacheWebConfig: PreCacheWebConfig? = null,
        channel: IWebLogChannel? = null
    ) {
        Log.e(TAG, "init--->")
        JtWebSandboxClient.instance.init(
            context, SandboxConfig(
                isDebug = debug, envMode = env, terminalOptions = config,
                nativeApiInterceptor = object : DefaultChannelApiInterceptor() {

                    // Every required-method request is sent to Dart; returning true marks it
                    // handled even though the reply arrives later through callback.
                    override fun mustImplProcess(
                        context: Context,
                        method: String?,
                        params: JSONObject?,
                        requestId: String?,
                        callback: CompletionHandler<BaseResp>?,
                    ): Boolean {
                        invokeMethod(
                            method,
                            params,
                            callback
                        )
                        return true
                    }

                    override fun mayImplProcess(
                        context: Context,
                        method: String?,
                        params: JSONObject?,
                        requestId: String?,
                        callback: CompletionHandler<BaseResp>?,
                    ): Boolean {
                        // Only listed names go to Dart. With the list ["scan"], "scan" is
                        // forwarded and "share" falls to the default interceptor's handling.
                        if (!interceptMessageList.contains(method)) {
                            return super.mayImplProcess(
                                context,
                                method,
                                params,
                                requestId,
                                callback
                            )
                        }
                        invokeMethod(
                            method, params, callback
                        )
                        return true
                    }
                },
                objs = tokenCls,
                preCacheWebConfig = preCacheWebConfig,
                webLogChannel = channel
            )
        )
    }


    /**
     * Set while attached to an Activity. It is cleared on any detach, including a configuration
     * change, until reattach sets it again.
     */
    private var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("JtwebviewpluginPlugin", "onAttachedToEngine--->")
        // Sets the shared channel; registering this instance as handler lets Dart call openWebView
        // and clearCache.
        webViewChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "jtwebviewplugin")
        webViewChannel.setMethodCallHandler(this)
        // Each "JtWebView" embedded on the Dart side gets its own JtPlatformWebView from this
        // factory, which uses the same messenger.
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "JtWebView",
            JtPlatformWebViewFactory(flutterPluginBinding.binaryMessenger)
        )


    }

    override fun onDetachedFromActivity() {
        Log.e("JtwebviewpluginPlugin", "onDetachedFromActivity--->")
        activity = null

    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.e("JtwebviewpluginPlugin", "onDetachedFromActivityForConfigChanges--->")
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("JtwebviewpluginPlugin", "onDetachedFromEngine--->")
        // Only the incoming handler is removed; the shared channel field keeps its value.
        webViewChannel.setMethodCallHandler(null)

    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "openWebView" -> {
                Log.e(
                    "JtwebviewpluginPlugin",
                    "openWebView---${android.os.Process.myPid()}-->${call.arguments}--->${hashCode()}"
                )
                // Opening a page needs an attached Activity. Without one the call answers an
                // error.
                if (activity != null) {
                    // A missing url becomes the text "null" through toString, while a missing
                    // appId stays null.
                    val data = call.arguments as HashMap<String, Any?>
                    Log.e(
                        TAG,
                        "current Thread---onMethodCall-->${Thread.currentThread().name}---->${Thread.currentThread().id}"
                    )
                    JtWebSandboxClient.instance.open(
                        context = activity!!,
                        url = data["url"].toString(),
                        appId = data["appId"]?.toString()
                    )

                    // Replies true once open has been called, without waiting for the page to
                    // load.
                    result.success(true)
                } else {
                    result.error("-1", "no activity attached", null)
                }

            }

            "clearCache" -> {
                // Replies true once the sandbox client's clean call returns.
                JtWebSandboxClient.instance.clean()
                result.success(true)
            }

            else -> {

                // Any other method name tells Dart it is not implemented.
                result.notImplemented()

            }
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.e("JtwebviewpluginPlugin", "onReattachedToActivityForConfigChanges--->")
        // Restores the Activity dropped in onDetachedFromActivityForConfigChanges.
        this.activity = binding.activity

    }
}
