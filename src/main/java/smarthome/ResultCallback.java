package smarthome;

/**
 * Result of one smart-home call: the value, or a code and message.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
