/*
 * ML Kit barcode scanning stand-in: the served library's native detector cannot load on this JVM,
 * so decoding hands on to ZXing (com.google.zxing:core) for the formats asked for.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/** A picture to scan, kept as its luminance. */
public final class InputImage {
    private final int width;
    private final int height;
    private final byte[] luminance;
    private final int rotationDegrees;

    private InputImage(int width, int height, byte[] luminance, int rotationDegrees) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            luminance[i] = (byte) ((299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff) + 114 * (pixel & 0xff)) / 1000);
        }
        return new InputImage(width, height, luminance, rotationDegrees);
    }

    /** From a YUV_420_888 image: its Y plane is the luminance. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luminance[y * width + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
        return new InputImage(width, height, luminance, rotationDegrees);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /** The luminance, one byte a pixel, row by row. */
    public byte[] getLuminance() {
        return luminance;
    }
}
