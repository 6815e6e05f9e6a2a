/*
 * ML Kit barcode scanning stand-in: the served library's native detector cannot load on this JVM,
 * so decoding hands on to ZXing (com.google.zxing:core) for the formats asked for.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Makes scanners. */
public final class BarcodeScanning {

    /** ML Kit's format bits and the ZXing formats they stand for. */
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(1, BarcodeFormat.CODE_128);
        FORMATS.put(2, BarcodeFormat.CODE_39);
        FORMATS.put(4, BarcodeFormat.CODE_93);
        FORMATS.put(8, BarcodeFormat.CODABAR);
        FORMATS.put(16, BarcodeFormat.DATA_MATRIX);
        FORMATS.put(32, BarcodeFormat.EAN_13);
        FORMATS.put(64, BarcodeFormat.EAN_8);
        FORMATS.put(128, BarcodeFormat.ITF);
        FORMATS.put(256, BarcodeFormat.QR_CODE);
        FORMATS.put(512, BarcodeFormat.UPC_A);
        FORMATS.put(1024, BarcodeFormat.UPC_E);
        FORMATS.put(2048, BarcodeFormat.PDF_417);
        FORMATS.put(4096, BarcodeFormat.AZTEC);
    }

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        Set<BarcodeFormat> wanted = EnumSet.noneOf(BarcodeFormat.class);
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (options.formats == 0 || (options.formats & entry.getKey()) != 0) {
                wanted.add(entry.getValue());
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new BarcodeScanner() {
            private final ExecutorService own = options.executor == null ? Executors.newSingleThreadExecutor() : null;
            private volatile boolean closed;

            @Override
            public Task<List<Barcode>> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("scanner closed"));
                }
                return Tasks.call(options.executor != null ? options.executor : own, () -> decode(image, hints));
            }

            @Override
            public void close() {
                closed = true;
                if (own != null) {
                    own.shutdown();
                }
            }
        };
    }

    private static List<Barcode> decode(InputImage image, Map<DecodeHintType, Object> hints) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getLuminance(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        List<Barcode> barcodes = new ArrayList<>();
        try {
            // The picture is decoded as its luminance is stored, since getRotationDegrees is never
            // read here, while ML Kit turns the image upright by that rotation before it detects
            // codes.
            for (Result result : new GenericMultipleBarcodeReader(reader).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
                barcodes.add(new Barcode(bit(result.getBarcodeFormat()), result.getText()));
            }
        } catch (NotFoundException e) {
            // No code in this picture.
        }
        return barcodes;
    }

    private static int bit(BarcodeFormat format) {
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (entry.getValue() == format) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
