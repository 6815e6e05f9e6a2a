/*
 * Decoding contract: decodeBitmap reads strings from a Bitmap, and getResult reads them from a
 * camera frame given a flag and four edge coordinates; either may return null.
 */
package com.zenvetix.android.scan.decoder;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IDecoder {
    @Nullable
    List<String> decodeBitmap(@NotNull Bitmap bitmap);

    @Nullable
    List<String> getResult(@NotNull ImageProxy image, boolean flag, int left, int top, int right, int bottom);

    void release();
}
