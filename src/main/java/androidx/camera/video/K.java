/*
 * Hands one object to n.a inside a new one-element array and returns that List.
 */
package androidx.camera.video;

import androidx.camera.core.n;

import java.util.List;

public final class K {

    public static List a(Object o) {
        return n.a(new Object[] {o});
    }
}
