/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

/** A recording under way; the stand-in's recordings end as soon as they are written. */
public final class Recording {
    Recording() {
    }
}
