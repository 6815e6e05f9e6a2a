/*
 * ML Kit barcode scanning stand-in: the served library's native detector cannot load on this JVM,
 * so decoding hands on to ZXing (com.google.zxing:core) for the formats asked for.
 */
package com.google.mlkit.vision.barcode;

import java.util.concurrent.Executor;

/** The formats to look for and the executor to decode on. */
public final class BarcodeScannerOptions {
    final int formats;
    final Executor executor;

    private BarcodeScannerOptions(int formats, Executor executor) {
        this.formats = formats;
        this.executor = executor;
    }

    public static final class Builder {
        private int formats;
        private Executor executor;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats, executor);
        }
    }
}
