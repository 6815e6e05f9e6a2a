/*
 * Holds immutable sandbox settings: debug and environment flags, offline-download and online
 * switches, and hooks for native APIs, JS objects, pre-caching and web logging.
 */
package com.zenvetix.android.sandbox

import com.zenvetix.android.sandbox.channel.IChannelApi
import com.zenvetix.android.sandbox.channel.IChannelApiInterceptor
import com.zenvetix.android.update.bean.TerminalOptionsBean

/**
 * Every field has a default, so SandboxConfig() is valid; JtBridgeHandler checks nativeApis before
 * its ServiceLoader registry.
 */
data class SandboxConfig(
    val isDebug: Boolean = false,//是否是debug
    val envMode: Int = EnvMode.RELEASE,//环境配置
    val terminalOptions: TerminalOptionsBean? = null, //查询到的最新数据
    val isDownloadOffline: Boolean? = true, //是否下载将包
    val isOnline: Boolean? = false, //是否在线
    val nativeApiInterceptor: IChannelApiInterceptor? = null,
    val nativeApis: Map<String, IChannelApi>? = null,
    val objs: List<Any>? = null,  //注册Js对象列表
    val preCacheWebConfig: PreCacheWebConfig? = null,
    val webLogChannel: IWebLogChannel? = null,
)
