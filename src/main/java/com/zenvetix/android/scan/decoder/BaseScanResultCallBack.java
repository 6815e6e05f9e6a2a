/*
 * The default onFailure forwards both arguments to onLog, which does nothing by default, so
 * implementers can override either.
 */
package com.zenvetix.android.scan.decoder;

import org.jetbrains.annotations.Nullable;

public interface BaseScanResultCallBack {
    default void onFailure(@Nullable Throwable throwable, @Nullable String errorMsg) {
        onLog(throwable, errorMsg);
    }

    default void onLog(@Nullable Throwable throwable, @Nullable String errorMsg) {
    }
}
