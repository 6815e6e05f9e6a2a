/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

/** A bound camera. */
public final class Camera {
    private final CameraControl control = new CameraControl();
    private final CameraSelector selector;

    Camera(CameraSelector selector) {
        this.selector = selector;
    }

    /** Its control: torch and focus. */
    public CameraControl getCameraControl() {
        return control;
    }

    public CameraSelector getSelector() {
        return selector;
    }
}
