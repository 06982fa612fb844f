// Stand-in for result.ResultError of the smart-home SDK (outside code): a failed call's code and
// message.
package result;

public class ResultError {
    public final int code;
    public final String message;

    public ResultError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ResultError{code=" + code + ", message=" + message + "}";
    }
}
