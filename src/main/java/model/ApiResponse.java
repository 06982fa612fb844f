/*
 * Holds a parsed API reply; fromJson fills only id and ret, leaving timestamp zero and extras
 * null, and success means ret equals 1.
 */
package model;

import java.util.HashMap;

import org.json.JSONObject;

public class ApiResponse {
    public int requestId;
    public int returnCode;
    public long timestamp;

    public HashMap<String, Object> extras;

    public boolean isSuccess() {
        return returnCode == 1;
    }

    public static ApiResponse fromJson(JSONObject json) {
        ApiResponse response = new ApiResponse();
        response.requestId = json.optInt("id");
        response.returnCode = json.optInt("ret");
        return response;
    }
}
