/*
 * Wraps an IOException in a new DirectoryIteratorException and returns it.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.DirectoryIteratorException;

public final class K {
  public static DirectoryIteratorException a(IOException cause) {
    return new DirectoryIteratorException(cause);
  }
}
