package http3;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {
    public static final String CONTENT_KEY = "content";
    public static final String DATA_KEY = "data";

    /**
     * Build the content JSONObject of the request.
     * Return null to avoid inserting the content JSONObject.
     */
    public abstract JSONObject buildContent() throws JSONException;

    /**
     * Fill other extra fields of the request
     */
    public abstract void fillExtras(Map<String, String> params);

    /**
     * Indicates whether the request should be sent or not.
     */
    public abstract boolean shouldSend();

    /**
     * Content is wrapped as {"content": ...} and stored as a JSON string under the "data" key; a
     * null content leaves "data" out.
     */
    public Map<String, String> toParams() throws JSONException {
        Map<String, String> params = new HashMap<String, String>();

        JSONObject content = buildContent();
        if (content != null) {
            JSONObject data = new JSONObject();

            data.put(CONTENT_KEY, content);
            String contentStr = data.toString();
            params.put(DATA_KEY, contentStr);
        }

        // Extras are filled after the "data" entry is set, so fillExtras can overwrite or remove
        // it.
        fillExtras(params);

        return params;
    }
}
