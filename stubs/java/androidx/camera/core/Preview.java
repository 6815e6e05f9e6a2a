/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

/** The camera's picture on screen. */
public final class Preview extends UseCase {

    /** Where the preview is drawn. */
    public interface SurfaceProvider {
    }

    private volatile SurfaceProvider surfaceProvider;

    private Preview() {
    }

    /** Sets where the preview is drawn. */
    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        /** Sets the resolution. */
        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        /** Sets the target rotation. */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
