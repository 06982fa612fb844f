package callback;

/**
 * Result of authenticating a BLE device with its key.
 */
public interface AuthCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
