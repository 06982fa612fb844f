/*
 * Build-time constants for the toast module, including a disabled DEBUG flag and a queue size
 * limit of five.
 */
package app.toast;

public final class ToastConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "me.drakeet.support.toast";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int MAX_QUEUE_SIZE = 5;

  public static final String VERSION_NAME = "1.1.0";
}
