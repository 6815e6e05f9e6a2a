/*
 * Wraps the single argument in a one-element array and returns the List that n.a produces.
 */
package androidx.camera.video;

import androidx.camera.core.n;

import java.util.List;

public final class I {

    public static List a(Object o) {
        return n.a(new Object[] {o});
    }
}
