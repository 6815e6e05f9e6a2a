package com.zenvetix.android.sandbox.channel;

import android.content.Context;

import androidx.annotation.MainThread;

import com.zenvetix.android.sandbox.bridge.BridgeWebView;
import com.zenvetix.android.sandbox.bridge.CompletionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bridge调用化接口
 **/
public interface IChannelApi {
    /**
     * Result codes carried back to callers.
     */
    int SUCCESS = 0;
    int FAIL = -1;

    /**
     * 执行调用，
     *
     * @param context      上下文
     * @param msgObj       调用参数
     * @param callback     执行完成的回调
     * @throws JSONException
     */
    @MainThread
    void execute(@NotNull Context context, @Nullable JSONObject msgObj, @Nullable CompletionHandler<BaseResp> callback) throws JSONException;

    /**
     * Same contract as the Context overload, but the call starts from a bridge web view.
     */
    @MainThread
    void execute(@NotNull BridgeWebView webView, @Nullable JSONObject msgObj, @Nullable CompletionHandler<BaseResp> callback) throws JSONException;

    /**
     * 调用接口标识
     */
    @NotNull
    String channel();
}
