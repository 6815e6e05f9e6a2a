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
