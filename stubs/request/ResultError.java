// Stand-in for request.ResultError, the smart-home SDK's request error (outside code): code, detail
// and an optional extra.
package request;

public class ResultError {
    public final int code;
    public final String detail;
    public final String extra;

    public ResultError(int code, String detail) {
        this(code, detail, null);
    }

    public ResultError(int code, String detail, String extra) {
        this.code = code;
        this.detail = detail;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }
}
