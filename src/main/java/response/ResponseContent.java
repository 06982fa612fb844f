/*
 * Base type for the command response payloads, holding only a ResultCode, which each subclass
 * shown prints at the end of its own toString.
 */
package response;

import wearable.protocol.ResultCode;

public class ResponseContent {
    public ResultCode responseCode;

    public ResultCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResultCode responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return "ResponseContent{" +
                "responseCode=" + responseCode +
                '}';
    }
}
