package callback;

/**
 * Result of a network request made for the BLE layer: the response text, or a code and message.
 */
public interface BleNetCallback {
    void onSuccess(String response);

    void onFailed(int code, String msg);
}
