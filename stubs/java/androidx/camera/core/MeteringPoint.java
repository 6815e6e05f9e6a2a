/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

/** A focus point, as fractions of the preview size. */
public final class MeteringPoint {
    public final float x;
    public final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
