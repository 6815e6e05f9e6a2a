/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

/** Which lens: the front one or the back one. */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector("front");
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector("back");

    private final String lens;

    private CameraSelector(String lens) {
        this.lens = lens;
    }

    @Override
    public String toString() {
        return "CameraSelector(" + lens + ")";
    }
}
