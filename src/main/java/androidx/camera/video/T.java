/*
 * Returns n.a's List for a one-element array holding the argument, even when it is null.
 */
package androidx.camera.video;

import androidx.camera.core.n;

import java.util.List;

public final class T {

    public static List a(Object o) {
        return n.a(new Object[] {o});
    }
}
