/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

import android.content.Context;

/** Records video to files. */
public final class Recorder {
    private Recorder() {
    }

    /** Prepares a recording into the options' file. */
    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(options);
    }

    public static final class Builder {
        /** Sets the qualities. */
        public Builder setQualitySelector(QualitySelector selector) {
            return this;
        }

        /** Sets the target bit rate. */
        public Builder setTargetVideoEncodingBitRate(int bitRate) {
            return this;
        }

        /** Builds the recorder. */
        public Recorder build() {
            return new Recorder();
        }
    }
}
