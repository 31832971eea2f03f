package jp.fenroto.evenhead.league;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.fenroto.evenhead.league";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.11.00";
  public static final int VERSION_CODE = 11100;
  public static final long BUILD_TIME = 1737448588218L;
}
