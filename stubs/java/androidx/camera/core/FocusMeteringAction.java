/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/** Focus at a point, for a while. */
public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;

    public final MeteringPoint point;
    public final int flags;
    public final long autoCancelMillis;

    private FocusMeteringAction(MeteringPoint point, int flags, long autoCancelMillis) {
        this.point = point;
        this.flags = flags;
        this.autoCancelMillis = autoCancelMillis;
    }

    public static final class Builder {
        private final MeteringPoint point;
        private final int flags;
        private long autoCancelMillis = 5000;

        public Builder(MeteringPoint point, int flags) {
            this.point = point;
            this.flags = flags;
        }

        /** Cancels the focus after this long. */
        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            autoCancelMillis = unit.toMillis(duration);
            return this;
        }

        /** Builds the action. */
        public FocusMeteringAction build() {
            return new FocusMeteringAction(point, flags, autoCancelMillis);
        }
    }
}
