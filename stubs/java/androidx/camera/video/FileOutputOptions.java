/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

import java.io.File;

/** The file a video goes to. */
public final class FileOutputOptions {
    final File file;

    private FileOutputOptions(File file) {
        this.file = file;
    }

    public static final class Builder {
        private final File file;

        public Builder(File file) {
            this.file = file;
        }

        /** Builds the options. */
        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
