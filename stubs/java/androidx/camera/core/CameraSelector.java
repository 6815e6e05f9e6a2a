/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

/** Which lens: g is the front one, h the back one. */
public final class CameraSelector {
    public static final CameraSelector g = new CameraSelector("front");
    public static final CameraSelector h = new CameraSelector("back");

    private final String lens;

    private CameraSelector(String lens) {
        this.lens = lens;
    }

    @Override
    public String toString() {
        return "CameraSelector(" + lens + ")";
    }
}
