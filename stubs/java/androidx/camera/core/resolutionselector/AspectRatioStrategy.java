/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core.resolutionselector;

/** Which aspect ratio to prefer; f is 16:9, falling back to any. */
public final class AspectRatioStrategy {
    public static final AspectRatioStrategy RATIO_16_9_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(16, 9);

    public final int width;
    public final int height;

    private AspectRatioStrategy(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
