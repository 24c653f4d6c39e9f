package com.selnovo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.eventapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 400000768;
  public static final String VERSION_NAME = "3.5.101";
  // Fields from product flavor: production
  public static final String BASE_URL = "https://cloud-functions.example";
  public static final String FIREBASE_SERVER_PATH = "https://event-database.example/";
  public static final Boolean enableCrashlytics = Boolean.parseBoolean("true");
}
