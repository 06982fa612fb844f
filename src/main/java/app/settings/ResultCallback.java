/*
 * Callback that receives three strings in a single onResult call.
 */
package app.settings;

public interface ResultCallback {
    void onResult(String first, String second, String third);
}
