package com.elroro.terminal.flutter_terminal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elroro.terminal.flutter_terminal";
  public static final String BUILD_TYPE = "release";
}
