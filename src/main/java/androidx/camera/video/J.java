/*
 * Passes its argument to n.a as a one-element array, returning n.a's List result.
 */
package androidx.camera.video;

import androidx.camera.core.n;

import java.util.List;

public final class J {

    public static List a(Object o) {
        return n.a(new Object[] {o});
    }
}
