package app.zenrovex.ayb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.zenrovex.ayb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30230511;
  public static final String VERSION_NAME = "3023.05.11";
}
