// Stand-in for the result of the smart-home SDK's HTTP helper (outside code): the HTTP status code
// (0 when no answer came).
package httpclient;

public class HttpResult {
    public final int code;

    public HttpResult(int code) {
        this.code = code;
    }
}
