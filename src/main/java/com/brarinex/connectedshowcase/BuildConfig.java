package com.brarinex.connectedshowcase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brarinex.connectedshowcase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fullFeatures";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "3.6";
  public static final boolean mock_location = false;
  public static final boolean use_callbacks = true;
  public static final boolean use_location_services = true;
  public static final boolean use_push_notification_services = true;
}
