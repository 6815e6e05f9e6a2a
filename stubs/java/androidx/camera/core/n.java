/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. The list
 * helper that the small androidx.camera.video helpers (I, J, K, T, U) call.
 */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class n {

    /**
     * An unmodifiable list of the array's elements in order, nulls kept; later changes to the
     * array do not show in it.
     */
    public static List a(Object[] elements) {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(elements)));
    }
}
