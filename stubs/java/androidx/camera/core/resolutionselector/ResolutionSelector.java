/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core.resolutionselector;

/** Aspect ratio and resolution wanted from the camera. */
public final class ResolutionSelector {
    public final AspectRatioStrategy aspectRatioStrategy;
    public final ResolutionStrategy resolutionStrategy;

    private ResolutionSelector(AspectRatioStrategy aspectRatioStrategy, ResolutionStrategy resolutionStrategy) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
    }

    public static final class Builder {
        private AspectRatioStrategy aspectRatioStrategy;
        private ResolutionStrategy resolutionStrategy;

        /** Sets the aspect ratio strategy. */
        public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) {
            aspectRatioStrategy = strategy;
            return this;
        }

        /** Sets the resolution strategy. */
        public Builder setResolutionStrategy(ResolutionStrategy strategy) {
            resolutionStrategy = strategy;
            return this;
        }

        /** Builds the selector. */
        public ResolutionSelector build() {
            return new ResolutionSelector(aspectRatioStrategy, resolutionStrategy);
        }
    }
}
