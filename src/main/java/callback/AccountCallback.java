package callback;

import app.util4.UploadResult;

/**
 * One loadable dependency of AllReadyCallback: start loads it (autoRequest tells whether the load
 * was asked for by the dependency's own type) and reports 0 or an error code to callback.
 */
public interface AccountCallback {
    void start(boolean autoRequest, UploadResult<Integer> callback);
}
