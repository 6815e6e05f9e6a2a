package com.zenvetix.android.update;

import org.jetbrains.annotations.Nullable;

/**
 * 终端HTTP回调抽象类
 * <p>
 * 用于处理 HTTP 请求完成后的回调。
 * 提供成功、失败和完成三个生命周期方法。
 */
public abstract class AbsTerminalHttpCallback<T> {
    /**
     * 成功回调
     *
     * @param data 响应数据，可能为 null
     */
    public abstract void onSuccess(@Nullable T data);

    /**
     * 失败回调
     * <p>
     * 默认实现为空。
     *
     * @param code HTTP 响应码，可能为 null
     * @param error 错误信息，可能为 null
     */
    public void onFailed(@Nullable Integer code, @Nullable String error) {
    }

    /**
     * 完成回调
     */
    public void onComplete() {
    }

}
