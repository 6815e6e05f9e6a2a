/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

import java.util.ArrayList;
import java.util.List;

/** The qualities wanted, best first. */
public final class QualitySelector {
    public final List<Quality> qualities;
    public final FallbackStrategy fallback;

    private QualitySelector(List<Quality> qualities, FallbackStrategy fallback) {
        this.qualities = qualities;
        this.fallback = fallback;
    }

    /** From the list, in order, with the fallback. */
    public static QualitySelector fromOrderedList(List<Quality> qualities, FallbackStrategy fallback) {
        return new QualitySelector(new ArrayList<>(qualities), fallback);
    }
}
