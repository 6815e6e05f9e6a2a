/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

/** What quality to take when none asked for is there. */
public final class FallbackStrategy {
    public final Quality quality;

    private FallbackStrategy(Quality quality) {
        this.quality = quality;
    }

    /** The quality given, or the closest below or above it. */
    public static FallbackStrategy lowerQualityOrHigherThan(Quality quality) {
        return new FallbackStrategy(quality);
    }
}
