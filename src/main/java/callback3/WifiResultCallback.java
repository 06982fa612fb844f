/*
 * Generic callback base: every typed callback here reports an int code plus a payload of type T.
 */
package callback3;

public interface WifiResultCallback<T> {
    void onResult(int code, T result);
}
