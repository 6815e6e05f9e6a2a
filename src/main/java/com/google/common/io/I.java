/*
 * Declares a final class whose one static method does nothing.
 */
package com.google.common.io;

public final class I {
    public static void a() {}
}
