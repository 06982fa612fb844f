// Stand-in for request.JsonParser2, the smart-home SDK's response parser (outside code): turns the
// response JSON into the caller's result type.
package request;

import org.json.JSONObject;

public interface JsonParser2<R> {
    R parse(JSONObject json) throws Exception;
}
