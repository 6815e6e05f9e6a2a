/*
 * Defines two app status codes, 0 and 1, and a shared instance.
 */
package com.example.cabinet.life;

import org.jetbrains.annotations.NotNull;

public final class AppStatusConstant {
  @NotNull
  public static final AppStatusConstant INSTANCE = new AppStatusConstant();
  public static final int STATUS_FIRST = 0;
  public static final int STATUS_SECOND = 1;
}
