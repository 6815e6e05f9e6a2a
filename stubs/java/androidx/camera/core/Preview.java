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
    public void E0(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        /** Sets the resolution. */
        public Builder l(ResolutionSelector selector) {
            return this;
        }

        /** Sets the target rotation. */
        public Builder e(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
