/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import android.net.Uri;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/** Takes a photo: the picture the camera sees, written to a file as PNG. */
public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_OFF = 2;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    volatile StandInCamera camera;

    private ImageCapture() {
    }

    /** Takes a photo into the options' file and tells the callback on the executor. */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        StandInCamera bound = camera;
        StandInCamera.Frame frame = bound == null ? null : bound.currentFrame();
        StandInCamera.run(executor, () -> {
            if (frame == null) {
                callback.onError(new ImageCaptureException("camera not bound or has no picture", null));
                return;
            }
            try {
                frame.writePng(options.file);
                callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file)));
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("photo not written", e));
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            /** Builds the options. */
            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        /** Sets the flash mode. */
        public Builder setFlashMode(int flashMode) {
            return this;
        }

        /** Sets the resolution. */
        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        /** Sets the capture mode. */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
