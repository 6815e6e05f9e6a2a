/*
 * ML Kit barcode scanning stand-in: the served library's native detector cannot load on this JVM,
 * so decoding hands on to ZXing (com.google.zxing:core) for the formats asked for.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

/** Finds codes in pictures. */
public interface BarcodeScanner extends Closeable {
    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
