package jp.co.lantera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.lantera";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "8.0.1";
  // the other generation's debug switches (car wash page host, AEON point debug screen): off in this build
  public static final boolean CAR_WASH_DEBUG = false;
  public static final boolean AEON_DEBUG = false;
}
