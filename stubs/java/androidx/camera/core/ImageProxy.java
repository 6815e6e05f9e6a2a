/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

/** One camera frame; the analyzer must close it. */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    @Override
    void close();

    /** The frame as a bitmap. */
    Bitmap toBitmap();

    /** Rotation and the like. */
    ImageInfo getImageInfo();

    /** The frame as a YUV_420_888 image. */
    @ExperimentalGetImage
    Image getImage();
}
