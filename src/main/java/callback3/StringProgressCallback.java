/*
 * String result callback that also receives separate integer progress updates.
 */
package callback3;

public interface StringProgressCallback extends WifiResultCallback<String> {
    void onProgress(int progress);
}
