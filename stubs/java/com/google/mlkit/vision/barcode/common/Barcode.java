/*
 * ML Kit barcode scanning stand-in: the served library's native detector cannot load on this JVM,
 * so decoding hands on to ZXing (com.google.zxing:core) for the formats asked for.
 */
package com.google.mlkit.vision.barcode.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A code found in a picture. Format values are ML Kit's bits (CODE_128 1, ..., QR_CODE 256). */
public final class Barcode {
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_QR_CODE = 256;

    @Retention(RetentionPolicy.CLASS)
    public @interface BarcodeFormat {
    }

    private final int format;
    private final String rawValue;

    public Barcode(int format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getDisplayValue() {
        return rawValue;
    }
}
