/*
 * Hook that takes a camera ImageProxy, returns a boolean, and has a release call.
 */
package com.zenvetix.android.scan.analyzer;

import androidx.camera.core.ImageProxy;

import org.jetbrains.annotations.NotNull;

public interface IAnalyzerInterceptor {
    boolean analyze(@NotNull ImageProxy image);

    void release();
}
