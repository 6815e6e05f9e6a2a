/*
 * Bridges a Flutter method channel to a native terminal implementation for each engine binding.
 * onAttachedToEngine runs setupChannel, which opens the channel, stores the Application in
 * TerminalContact and hands incoming calls to a new TerminalPluginImpl. onDetachedFromEngine runs
 * teardownChannel, which clears that shared Application, releases the implementation and
 * unregisters the handler. TerminalContact.application is process-wide state that initContext can
 * fill before any engine attaches.
 */
package com.elroro.terminal.flutter_terminal

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

/**
 * 终端插件主类，负责管理Flutter与原生Android之间的通信通道。
 * 作用：
 * 1. 初始化Flutter插件所需的通信通道
 * 2. 管理终端插件的生命周期（初始化和释放资源）
 * 3. 协调Flutter层与原生实现层之间的方法调用
 */
class TerminalPlugin : FlutterPlugin {
    // Flutter与原生之间的方法通信通道
    private var methodChannel: MethodChannel? = null
    // 实现方法调用接口的具体业务逻辑类
    private var pluginImpl: TerminalPluginImpl? = null

    /**
     * Companion members are shared by every plugin instance; the host app may assign
     * getTopFragmentActivity to supply its current activity.
     */
    companion object {
        // 获取当前顶层FragmentActivity，默认返回null
        var getTopFragmentActivity: () -> FragmentActivity? = { null }

        /**
         * Sets the Application early; setupChannel later overwrites it and teardownChannel clears
         * it.
         */
        fun initContext(context: Application) {
            Log.e("TerminalPlugin", "preInit context")
            TerminalContact.application = context
        }
    }

    /**
     * 设置Flutter与原生之间的通信通道。
     * @param messenger Flutter的二进制消息处理器
     * @param context Android应用上下文
     * @param textureRegistry Flutter的纹理注册器
     */
    private fun setupChannel(
        messenger: BinaryMessenger,
        context: Context,
        textureRegistry: TextureRegistry
    ) {
        Log.d("TerminalPlugin", "初始化MethodChannel，准备设置通信通道")
        methodChannel = MethodChannel(messenger, TerminalContact.TERMINAL_CHANNEL)
        // Restores the Application that an earlier teardown cleared.
        TerminalContact.application = context.applicationContext as Application
        // A fresh implementation is created per attach, so state never carries over from an
        // earlier binding.
        pluginImpl = TerminalPluginImpl()
        methodChannel?.setMethodCallHandler(pluginImpl)
        Log.d("TerminalPlugin", "MethodChannel初始化完成，通信通道已设置")
    }

    /**
     * 销毁通信通道并释放所有相关资源。
     * 在插件与Flutter引擎脱离绑定时调用。
     */
    private fun teardownChannel() {
        Log.d("TerminalPlugin", "开始释放资源并销毁通信通道")
        // This clears the Application held by TerminalContact until an engine attaches again.
        TerminalContact.application = null
        // Released before the reference is dropped, so the implementation can free what it holds.
        pluginImpl?.release()
        pluginImpl = null
        // A null handler unregisters this channel name, so later calls are not delivered to the
        // released implementation.
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        Log.d("TerminalPlugin", "资源释放完成，通信通道已销毁")
    }

    /**
     * 当插件与Flutter引擎建立绑定时调用。
     * @param binding Flutter插件绑定对象，包含引擎相关的上下文和资源
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i("TerminalPlugin", "开始绑定到Flutter引擎")
        setupChannel(
            binding.binaryMessenger,
            binding.applicationContext,
            binding.textureRegistry
        )
        Log.i("TerminalPlugin", "成功完成Flutter引擎绑定")
    }

    /**
     * 当插件与Flutter引擎解除绑定时调用。
     * @param binding Flutter插件绑定对象，包含引擎相关的上下文和资源
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i("TerminalPlugin", "开始从Flutter引擎解绑")
        teardownChannel()
        Log.i("TerminalPlugin", "成功完成Flutter引擎解绑")
    }

}
