package util.common;

/**
 * Holds the failure of the per-user device id lookup (account.DeviceIds.getUDevId).
 */
public class UDevIdHelper {

    public static class UDevIdException extends Exception {
        public UDevIdException(String message) {
            super(message);
        }
    }
}
