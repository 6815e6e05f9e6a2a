/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

/** What a recording reports. */
public abstract class VideoRecordEvent {

    VideoRecordEvent() {
    }

    public static final class Start extends VideoRecordEvent {
    }

    public static final class Pause extends VideoRecordEvent {
    }

    public static final class Resume extends VideoRecordEvent {
    }

    public static final class Status extends VideoRecordEvent {
    }

    /** The recording ended: whether it failed, the error code and the cause. */
    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;

        private final int error;
        private final Throwable cause;

        Finalize(int error, Throwable cause) {
            this.error = error;
            this.cause = cause;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
