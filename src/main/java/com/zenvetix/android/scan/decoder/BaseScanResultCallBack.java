package com.zenvetix.android.scan.decoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BaseScanResultCallBack {
    default void onFailure(@Nullable Throwable throwable, @Nullable String errorMsg) {
        DefaultImpls.onFailure(this, throwable, errorMsg);
    }

    default void onLog(@Nullable Throwable throwable, @Nullable String errorMsg) {
        DefaultImpls.onLog(this, throwable, errorMsg);
    }

    /**
     * By default onFailure forwards to onLog, and onLog does nothing, so failures go unnoticed
     * unless onLog is overridden.
     */
    final class DefaultImpls {

        public static void onFailure(@NotNull BaseScanResultCallBack base, @Nullable Throwable throwable, @Nullable String errorMsg) {
            base.onLog(throwable, errorMsg);
        }

        public static void onLog(@NotNull BaseScanResultCallBack base, @Nullable Throwable throwable, @Nullable String errorMsg) {
        }
    }


}
