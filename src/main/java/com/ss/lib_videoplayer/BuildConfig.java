package com.ss.lib_videoplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

  /** Whether the build type is debuggable */
  public final static boolean DEBUG = Boolean.parseBoolean("true");

  /** The build type */
  public final static String BUILD_TYPE = "debug";

  public static final String LIBRARY_PACKAGE_NAME = "com.ss.lib_videoplayer";

}
