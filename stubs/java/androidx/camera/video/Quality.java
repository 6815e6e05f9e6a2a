/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

/** A video quality: a is HD, b is FHD. */
public final class Quality {
    public static final Quality HD = new Quality(720);
    public static final Quality FHD = new Quality(1080);

    public final int height;

    private Quality(int height) {
        this.height = height;
    }
}
