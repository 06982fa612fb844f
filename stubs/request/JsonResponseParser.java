// Stand-in for request.JsonResponseParser of the smart-home SDK (outside code): turns the JSON
// answer of a request into its result.
package request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseParser<T> {
    public abstract T parse(JSONObject jsonResponse) throws JSONException;
}
