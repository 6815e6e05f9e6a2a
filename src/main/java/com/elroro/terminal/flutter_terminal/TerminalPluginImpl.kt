/*
 * Bridges Flutter method-channel calls to a terminal console manager and an update manager,
 * answering each call through its MethodChannel.Result. onMethodCall dispatches on the method
 * name, checks the required arguments, and then either answers directly or passes the Result to a
 * private helper. Helpers that need an Android screen go through withTopActivity first, and most
 * of them answer later from a callback instead of on return. Initialisation reads
 * TerminalContact.application, and the request-version bean is stored on TerminalContact, where
 * checkUpdate later reads it. release clears the handler queue and shuts down the executor.
 */
package com.elroro.terminal.flutter_terminal

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.zenvetix.android.update.AbsTerminalHttpCallback
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.AdsBean
import com.zenvetix.android.update.bean.AnnouncementBean
import com.zenvetix.android.update.bean.ConsultativeBean
import com.zenvetix.android.update.bean.InterveneConfigBean
import com.zenvetix.android.update.bean.ReqVersionBean
import com.zenvetix.android.update.bean.TerminalOptionsBean
import com.zenvetix.android.update.manager.JtUpdateManager

import com.elroro.terminal.flutter_terminal.util.JsonUtils

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * Keeps no per-call state, so overlapping calls share only the executor, the main handler and the
 * values stored on TerminalContact.
 */
internal class TerminalPluginImpl() : MethodChannel.MethodCallHandler {

    /**
     * A cached pool starts threads on demand and reuses idle ones; release shuts it down.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Bound to the main looper, so anything posted here runs on the Android UI thread; release
     * removes whatever is still queued.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Each recognised branch either answers result itself or hands result to a helper that answers
     * it, and unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "接收到Flutter调用方法: ${call.method}")
        when (call.method) {
            TerminalContact.METHOD_INIT -> {
                Log.d(TAG, "开始执行初始化逻辑")
                // This check throws instead of calling result.error, so the exception leaves
                // onMethodCall and the Dart side gets no error reply through result.
                if (TerminalContact.application == null) {
                    Log.e(TAG, "控制塔未预初始化，preInit 方法未调用")
                    throw Exception("控制塔未预初始化，preInit 方法未调用")
                }
                // A missing or null env becomes 2, and that value goes unchanged to setCurrentEnv.
                val env = call.argument<Int>("env") ?: 2
                val terminalOptions = call.argument<String>("terminalOptions")
                // A null value and an empty string both take the error branch, so a blank options
                // payload is never parsed.
                if (!terminalOptions.isNullOrEmpty()) {
                    Log.d(TAG, "初始化参数 terminalOptions: $terminalOptions")
                    try {
                        // 解析TerminalOptionsBean
                        val options = Gson().fromJson(terminalOptions, TerminalOptionsBean::class.java)
                        // 关闭日志
                        TerminalConsoleManager.instance.setDebug(false)
                        // 初始化控制塔管理器
                        TerminalConsoleManager.instance.init(TerminalContact.application!!, options!!)
                        // Runs only after init has returned. If Gson yields null (for example for
                        // the JSON text "null"), options!! throws, the catch below answers an
                        // error, and neither init nor this call runs.
                        TerminalConsoleManager.instance.setCurrentEnv(env)
                        Log.d(TAG, "初始化成功，当前环境: $env")
                        // 直接在当前线程返回结果
                        result.success(true)
                    } catch (e: Exception) {
                        Log.e(TAG, "初始化失败: ${e.message}")
                        // Errors here and throughout use code "-1" and an empty string as details;
                        // the message repeats the log text.
                        result.error("-1", "初始化失败: ${e.message}", "")
                    }
                } else {
                    Log.e(TAG, "初始化参数 terminalOptions 为空")
                    result.error("-1", "初始化参数 terminalOptions 不能为空", "")
                }
            }

            TerminalContact.METHOD_SET_TERMINAL_INFO -> {
                Log.d(TAG, "开始设置控制塔请求版本数据")
                val reqVersion = call.argument<String>("reqVersion")
                // An empty or missing payload is rejected before parsing, so the stored bean keeps
                // its earlier value.
                if (!reqVersion.isNullOrEmpty()) {
                    try {
                        val reqVersionBean = Gson().fromJson(reqVersion, ReqVersionBean::class.java)
                        // checkUpdate passes whatever bean is stored here when it runs, so this
                        // call should come before an update check. A payload of "null" parses to
                        // null and stores null.
                        TerminalContact.reqVersionBean = reqVersionBean
                        Log.d(TAG, "设置控制塔请求版本数据成功")
                        result.success(true)
                    } catch (e: Exception) {
                        Log.e(TAG, "设置控制塔请求版本数据失败: ${e.message}")
                        result.error("-1", "设置控制塔请求版本数据失败: ${e.message}", "")
                    }
                } else {
                    Log.e(TAG, "请求版本数据为空")
                    result.error("-1", "请求版本数据不能为空", "")
                }
            }

            TerminalContact.METHOD_CHECK_UPDATE -> {
                Log.d(TAG, "开始检测更新")
                // A missing value counts as false.
                val clickByUser = call.argument<Boolean>("clickByUser") ?: false
                withTopActivity(result) { activity ->
                    checkUpdate(clickByUser, result, activity)
                }
            }

            TerminalContact.METHOD_GET_AD_LIST -> {
                Log.d(TAG, "开始查询广告")
                // adCode may be null here, and queryAdList sends an empty string in its place.
                val adCode = call.argument<String>("adCode")
                withTopActivity(result) { activity ->
                    queryAdList(adCode, result, activity)
                }
            }

            TerminalContact.METHOD_QUERY_LATEST_CONSULTATIVE -> {
                Log.d(TAG, "开始查询最新协议")
                // Flutter 的 List 参数在 Android 端解码为 List
                val adList = call.argument<List<String>>("adList")
                // Both checks run before the activity lookup, so an empty list is reported even
                // when no activity is available.
                if (adList != null && adList.isNotEmpty()) {
                    withTopActivity(result) { activity ->
                        queryLatestConsultative(call, adList, result, activity)
                    }
                } else {
                    Log.e(TAG, "协议列表为空")
                    result.error("-1", "协议列表不能为空", "")
                }
            }

            TerminalContact.METHOD_READ_CONSULTATIVE -> {
                Log.d(TAG, "开始标记协议已读")
                val adList = call.argument<List<String>>("adList")
                if (adList != null && adList.isNotEmpty()) {
                    // userName falls back to an empty string, while function stays nullable and is
                    // defaulted inside recordReadConsultative.
                    val userName = call.argument<String>("userName") ?: ""
                    val function = call.argument<String>("function")
                    withTopActivity(result) { activity ->
                        recordReadConsultative(userName, function, adList, result, activity)
                    }
                } else {
                    Log.e(TAG, "协议列表为空")
                    result.error("-1", "协议列表不能为空", "")
                }
            }

            // No arguments are read; the lookup depends only on the activity.
            TerminalContact.METHOD_GET_ANNOUNCEMENT_INFO_BY_CODE -> {
                Log.d(TAG, "开始查询公告")
                withTopActivity(result) { activity ->
                    queryAnnouncement(result, activity)
                }
            }

            TerminalContact.METHOD_GET_AGREEMENT_INFO -> {
                Log.d(TAG, "开始根据code获取协议")
                val code = call.argument<String>("code")
                // A null or empty code is rejected here, so queryAgreementByCode always receives a
                // non-empty string.
                if (!code.isNullOrEmpty()) {
                    withTopActivity(result) { activity ->
                        queryAgreementByCode(code, result, activity)
                    }
                } else {
                    Log.e(TAG, "协议code为空")
                    result.error("-1", "协议code不能为空", "")
                }
            }

            TerminalContact.METHOD_QUERY_INTERVENE_CONFIG_LIST -> {
                Log.d(TAG, "开始查询干预配置")
                withTopActivity(result) { activity ->
                    queryInterveneConfig(result, activity)
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * The reply comes from the completion lambda, not from this method returning, and the catch
     * handles only exceptions thrown while the check is starting.
     */
    private fun checkUpdate(
        clickByUser: Boolean, result: MethodChannel.Result, activity: FragmentActivity
    ) {
        try {
            JtUpdateManager.checkUpdate(activity, TerminalContact.reqVersionBean, clickByUser) {
                onUpdateChecked(result)
            }
        } catch (e: Exception) {
            Log.e(TAG, "检测更新失败: ${e.message}")
            result.error("-1", "检测更新失败: ${e.message}", "")
        }
    }

    /**
     * Always answers true, so the Dart side learns that the check finished but not whether an
     * update was found.
     */
    private fun onUpdateChecked(result: MethodChannel.Result) {
        Log.d(TAG, "检测更新完成")
        result.success(true)
    }

    private fun queryAdList(
        adCode: String?, result: MethodChannel.Result, activity: FragmentActivity
    ) {
        try {
            // The request finishes in the callback, where onSuccess or onFailed answers result.
            // The surrounding try only handles exceptions thrown before the callback is
            // registered.
            TerminalConsoleManager.instance
                .getAppAdList(activity, adCode ?: "", object : AbsTerminalHttpCallback<AdsBean?>() {
                    override fun onSuccess(adsBean: AdsBean?) {
                        // A null payload is answered as an error, not as a successful empty
                        // result.
                        if (adsBean == null) {
                            Log.e(TAG, "查询广告返回数据为空")
                            result.error("-1", "查询广告返回数据为空", "")
                            return
                        }
                        // The result round-trips through JSONObject, so toJson must produce a
                        // JSON object. A null from toJson becomes "{}" and is sent as an empty
                        // object string.
                        val jsonObject = JSONObject(JsonUtils.toJson(adsBean) ?: "{}")
                        Log.d(TAG, "查询广告成功: $jsonObject")
                        result.success(jsonObject.toString())
                    }

                    override fun onFailed(code: Int?, msg: String?) {
                        Log.e(TAG, "查询广告失败: $msg")
                        // code.toString() on a null Int gives the text "null", so a failure with
                        // no code reaches Dart with error code "null"; a code of 404 arrives as
                        // "404".
                        result.error(code.toString(), msg, "")
                    }

                })
        } catch (e: Exception) {
            Log.e(TAG, "查询广告失败: ${e.message}")
            result.error("-1", "查询广告失败: ${e.message}", "")
        }
    }

    private fun queryLatestConsultative(
        call: MethodCall, adList: List<String>, result: MethodChannel.Result, activity: FragmentActivity
    ) {
        // The call is passed down so that userName can be read here instead of at dispatch.
        try {
            // Success here means only that the call returned without throwing; no server response
            // is awaited or passed back. userName is read from call at this point and defaults to
            // an empty string. toMutableList hands the manager a new list rather than the decoded
            // argument.
            TerminalConsoleManager.instance.queryLatestConsultative(
                activity, call.argument<String?>("userName") ?: "", adList.toMutableList()
            )
            Log.d(TAG, "查询最新协议成功")
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "查询最新协议失败: ${e.message}")
            result.error("-1", "查询最新协议失败: ${e.message}", "")
        }
    }

    private fun recordReadConsultative(
        userName: String, function: String?, adList: List<String>, result: MethodChannel.Result, activity: FragmentActivity
    ) {
        try {
            // When function is missing it becomes "登录". The list is copied with toMutableList,
            // and, as with the latest query, success means only that no exception was thrown.
            TerminalConsoleManager.instance.recordLoginOrRegisterReadConsultative(
                activity, userName, function ?: "登录", adList.toMutableList()
            )
            Log.d(TAG, "标记协议已读成功")
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "标记协议已读失败: ${e.message}")
            result.error("-1", "标记协议已读失败: ${e.message}", "")
        }
    }

    private fun queryAnnouncement(result: MethodChannel.Result, activity: FragmentActivity) {
        try {
            TerminalConsoleManager.instance.getAnnouncementInfoByCode(activity, object : 
                AbsTerminalHttpCallback<List<AnnouncementBean>?>() {
                override fun onSuccess(resultBeans: List<AnnouncementBean>?) {
                    if (resultBeans == null) {
                        Log.e(TAG, "查询公告返回数据为空")
                        result.error("-1", "查询公告返回数据为空", "")
                        return
                    }
                    // Unlike the other queries, the list is sent as the raw toJson string with no
                    // JSONObject round trip, and null from toJson becomes "[]". An empty list is
                    // not rejected; only a null list is.
                    val resultJsonString = JsonUtils.toJson(resultBeans) ?: "[]"
                    Log.d(TAG, "查询公告成功: $resultJsonString")
                    result.success(resultJsonString)
                }

                // Failures follow the same code-to-string rule as the advertisement query.
                override fun onFailed(code: Int?, msg: String?) {
                    Log.e(TAG, "查询公告失败: $msg")
                    result.error(code.toString(), msg, "")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "查询公告失败: ${e.message}")
            result.error("-1", "查询公告失败: ${e.message}", "")
        }
    }

    private fun queryAgreementByCode(code: String, result: MethodChannel.Result, activity: FragmentActivity) {
        try {
            // Same callback pattern as queryAdList, with the bean round-tripped through
            // JSONObject.
            TerminalConsoleManager.instance.queryConsultativeByCode(activity, code, object : AbsTerminalHttpCallback<ConsultativeBean?>() {
                override fun onSuccess(consultativeBean: ConsultativeBean?) {
                    if (consultativeBean == null) {
                        Log.e(TAG, "根据code获取协议返回数据为空")
                        result.error("-1", "根据code获取协议返回数据为空", "")
                        return
                    }
                    val jsonObject = JSONObject(JsonUtils.toJson(consultativeBean) ?: "{}")
                    Log.d(TAG, "根据code获取协议成功: $jsonObject")
                    result.success(jsonObject.toString())
                }

                // Inside this override, code is the callback's Int parameter, which shadows the
                // agreement code passed to queryAgreementByCode.
                override fun onFailed(code: Int?, msg: String?) {
                    Log.e(TAG, "根据code获取协议失败: $msg")
                    result.error(code.toString(), msg, "")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "根据code获取协议失败: ${e.message}")
            result.error("-1", "根据code获取协议失败: ${e.message}", "")
        }
    }

    private fun queryInterveneConfig(result: MethodChannel.Result, activity: FragmentActivity) {
        try {
            // 其余参数使用默认值
            TerminalConsoleManager.instance.queryInterveneConfigList(activity, listener = object : AbsTerminalHttpCallback<InterveneConfigBean?>() {
                override fun onSuccess(interveneConfigBean: InterveneConfigBean?) {
                    if (interveneConfigBean == null) {
                        Log.e(TAG, "查询干预配置返回数据为空")
                        result.error("-1", "查询干预配置返回数据为空", "")
                        return
                    }
                    val jsonObject = JSONObject(JsonUtils.toJson(interveneConfigBean) ?: "{}")
                    Log.d(TAG, "查询干预配置成功: $jsonObject")
                    result.success(jsonObject.toString())
                }

                override fun onFailed(code: Int?, msg: String?) {
                    Log.e(TAG, "查询干预配置失败: $msg")
                    result.error(code.toString(), msg, "")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "查询干预配置失败: ${e.message}")
            result.error("-1", "查询干预配置失败: ${e.message}", "")
        }
    }

    /**
     * Looks up the current activity through TerminalPlugin.getTopFragmentActivity. When the
     * provider returns null, func is skipped and result answers an error.
     */
    private fun withTopActivity(result: MethodChannel.Result, func: (FragmentActivity) -> Unit) {
        Log.d(TAG, "开始检查顶层Activity")
        // The provider is called on every request, so each operation uses the activity that is on
        // top at that moment, not one cached earlier.
        val activity = TerminalPlugin.getTopFragmentActivity.invoke()
        if (activity != null) {
            Log.d(TAG, "顶层Activity检查通过")
            func(activity)
        } else {
            Log.e(TAG, "顶层Activity为空，无法执行操作")
            result.error("-1", "顶层Activity为空，无法执行操作", "")
        }
    }

    // function to release resources
    public fun release() {
        // A null token removes every pending callback and message on the handler. shutdown then
        // refuses new tasks but lets tasks that already started run to completion.
        mainHandler.removeCallbacksAndMessages(null)
        executor.shutdown()
    }

    companion object {
        /**
         * Log tag shared by every log line in this class.
         */
        private const val TAG = "TerminalPluginImpl"
    }
}
