// Stand-in for net.model.HttpResult, the outside HTTP helper's error result used by the
// net.jalvovia callbacks: the HTTP status code (-1 when no response came) and a message.
package net.model;

public class HttpResult {
    public final int code;
    public final String message;

    public HttpResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
