/*
 * Builds a fresh one-element array from the argument and returns the List n.a gives back.
 */
package androidx.camera.video;

import androidx.camera.core.n;

import java.util.List;

public final class U {

    public static List a(Object o) {
        return n.a(new Object[] {o});
    }
}
