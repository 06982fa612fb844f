package app.ble.security;

/**
 * Answers of the device on the command characteristic that the secure login connectors share.
 */
public final class AsyncResultCallback {
    /**
     * The device is busy; the same answer BlePskAuthConnector reads as RESULT_DEVICE_BUSY, and both
     * connectors end with -16 on it.
     */
    public static final byte[] ERROR_RESPONSE = new byte[]{-32, 0, 0, 0};

    private AsyncResultCallback() {
    }
}
