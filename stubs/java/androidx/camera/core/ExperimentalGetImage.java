/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks ImageProxy.getImage(), the frame as an android.media.Image. */
@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
