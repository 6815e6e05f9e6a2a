/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

/** The visible part of the preview; PreviewView hands one out, UseCaseGroup takes it. */
public final class ViewPort {
}
