/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

import android.util.Range;

import androidx.camera.core.UseCase;

/** Video recording as a use case; W0() is its output. */
public final class VideoCapture<T> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public T getOutput() {
        return output;
    }

    public static final class Builder<T> {
        private final T output;

        public Builder(T output) {
            this.output = output;
        }

        /** Sets the frame rate range. */
        public Builder<T> setTargetFrameRate(Range<Integer> range) {
            return this;
        }

        public VideoCapture<T> build() {
            return new VideoCapture<>(output);
        }
    }
}
