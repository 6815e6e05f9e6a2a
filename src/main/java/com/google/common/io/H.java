/*
 * Builds a FileSystemException from file, other-file and reason strings.
 */
package com.google.common.io;

import java.nio.file.FileSystemException;

public final class H {
  public static FileSystemException a(String file, String other, String reason) {
    return new FileSystemException(file, other, reason);
  }
}
