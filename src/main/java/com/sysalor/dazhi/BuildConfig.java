package com.sysalor.dazhi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.aiqi.dazhiai";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0.0";
  public static final String CHAT_BASE_URL = "https://chat-api.example/";
  public static final String enjoyChannelName = "GOOGLEPLAY";
}
