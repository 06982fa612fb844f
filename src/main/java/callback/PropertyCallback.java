package callback;

import org.json.JSONArray;

/**
 * Result of a property request: the properties read, or the write's failure code and message.
 */
public interface PropertyCallback {
    void onSuccess(JSONArray value);

    void onFailure(int code, String msg);
}
