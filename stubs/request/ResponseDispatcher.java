// Stand-in for request.ResponseDispatcher, the smart-home SDK's response dispatch (outside code):
// parses the response JSON with the request's parser and hands the result (or the parse failure)
// to the callback. No JSON cache here.
package request;

import org.json.JSONObject;

import com.xiaomi.smarthome.core.entity.net.NetResult;

public class ResponseDispatcher {
    private static final ResponseDispatcher INSTANCE = new ResponseDispatcher();

    public static ResponseDispatcher getInstance() {
        return INSTANCE;
    }

    public <R> void dispatch(NetResult result, JsonParser2<R> parser, RequestCallback<R, ResultError> callback, boolean useJsonCache) {
        if (callback == null) {
            return;
        }
        R value;
        try {
            JSONObject json = new JSONObject(result.response);
            value = parser != null ? parser.parse(json) : null;
        } catch (Exception e) {
            callback.onFailure(new ResultError(-1, String.valueOf(e.getMessage())));
            return;
        }
        callback.onResponse(value);
    }
}
