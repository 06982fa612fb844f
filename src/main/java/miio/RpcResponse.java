/*
 * Holds one RPC response with its status, raw JSON body and request metadata, and toJson rewrites
 * it into a smaller object carrying code and message plus, on success, the body's result and id.
 */
package miio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RpcResponse {
    public RpcStatus status;    // response status code
    public String body;         // response body (json)
    public long receivedAt;     // response received time
    public int requestId;
    public String method;
    public String extra;

    public RpcResponse(RpcStatus status) {
        this.status = status;
    }

    public RpcResponse(RpcStatus status, String body, long receivedAt, int requestId, String method, String extra) {
        this.status = status;
        this.body = body;
        this.receivedAt = receivedAt;
        this.requestId = requestId;
        this.method = method;
        this.extra = extra;
    }


    /**
     * The body is parsed only for SUCCESS, and any JSONException while reading it falls back to
     * the object holding just code and message.
     */
    public String toJson() {
        JSONObject useresponse = new JSONObject();
        try {
            useresponse.put("code", status.getCode());
            useresponse.put("message", status.getMessage());
            if (status != RpcStatus.SUCCESS) {
                return useresponse.toString();
            }
            JSONObject jsonObject = new JSONObject(this.body);
            JSONObject result = jsonObject.optJSONObject("result");
            JSONArray esult = jsonObject.optJSONArray("result");
            //结果可能是数字 0 而不是对象或数组
            try {
                // A numeric result of 0 returns only code and message; for an object or array
                // result getInt throws and the empty catch moves on.
                if (jsonObject.getInt("result") == 0) {
                    return useresponse.toString();
                }
            } catch (JSONException e) {
            }
            // id is required from here on: a body without it lands in the outer catch and returns
            // only code and message.
            int id = jsonObject.getInt("id");
            if (result != null) {
                useresponse.put("result", result);
                useresponse.put("id", id);
                return useresponse.toString();
            } else if (esult != null) {
                useresponse.put("result", esult);
                useresponse.put("id", id);
                return useresponse.toString();
            } else {
                // A result that is neither object nor array, such as a nonzero number, returns the
                // parsed body itself instead of the code and message wrapper.
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return useresponse.toString();
        }
    }
}
