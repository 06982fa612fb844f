package proximity;

/**
 * Automatic generated BuildConfig.
 *
 */

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.proximity_service";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "bcffea61ecf8bb99e1e049d430530616b4c7fd9f";
  public static final String DELIMITER = "#";
  public static final String BUILD_TIME = "2025-07-01 16:44:34";
}
