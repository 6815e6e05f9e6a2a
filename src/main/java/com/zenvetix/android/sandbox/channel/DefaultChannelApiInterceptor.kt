package com.zenvetix.android.sandbox.channel

import android.content.Context
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.bridge.CompletionHandler
import org.json.JSONObject

/**
 * H5调用Native方法处理器
 *
 */
abstract class DefaultChannelApiInterceptor : IChannelApiInterceptor {

    /**
     * 必须实现的js对原生方法名
     */
    open val implChannels: List<String> = listOf(
        "UserTokenChannel",
        "UserInfoChannel",
        "OpenNativePageChannel"
    )


    /**
     * Uses the interface default, which passes the WebView's context on to the Context overload
     * below.
     */
    override fun process(
        view: BridgeWebView,
        channel: String?,
        params: JSONObject?,
        requestId: String?,
        handler: CompletionHandler<BaseResp>?
    ): Boolean {
        return super.process(view, channel, params, requestId, handler)
    }

    override fun process(
        context: Context,
        channel: String?,
        params: JSONObject?,
        requestId: String?,
        handler: CompletionHandler<BaseResp>?
    ): Boolean {
        // Names in mustImplChannels go to mustImplProcess; any other name, and a null channel,
        // goes to mayImplProcess. Overriding implChannels or mustImplChannels changes this
        // routing.
        return if (mustImplChannels.contains(channel)) {
            mustImplProcess(context, channel, params, requestId, handler)
        } else {
            mayImplProcess(context, channel, params, requestId, handler)
        }
    }

    /**
     * 必须实现的的js对原生方法名
     *
     * @see [UserTokenChannel] 获取用户token
     * @see [UserInfoChannel] 获取用户信息
     */
    open val mustImplChannels: List<String>
        get() = implChannels

    /**
     * 必须实现的js对原生方法
     * @param context             上下文
     * @param channel             js对原生方法的唯一标识，驼峰命名
     * @param params              js对原生方法，传递的参数
     * @param requestId           js对原生方法的请求唯一标识，用于原生执行耗时方法，回调给js使用
     * @param result              native处理返回的结果
     * @return 是否拦截
     */
    abstract fun mustImplProcess(
        context: Context,
        channel: String?,
        params: JSONObject?,
        requestId: String?,
        result: CompletionHandler<BaseResp>?
    ): Boolean

    /**
     * 选择实现的js对原生方法
     * @param context             上下文
     * @param channel             js对原生方法的唯一标识，驼峰命名
     * @param params              js对原生方法，传递的参数
     * @param requestId           js对原生方法的请求唯一标识，用于原生执行耗时方法，回调给js使用
     * @param result              native处理返回的结果
     * @return 是否拦截
     */
    open fun mayImplProcess(
        context: Context,
        channel: String?,
        params: JSONObject?,
        requestId: String?,
        result: CompletionHandler<BaseResp>?
    ): Boolean {
        // By default optional channels are not intercepted; a subclass must override this to
        // handle any name outside mustImplChannels.
        return false
    }
}
