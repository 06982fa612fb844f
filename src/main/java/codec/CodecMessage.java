package codec;

/**
 * A state report from CodecManager to its TransportListener: the stage (-1 error, 1 started,
 * 2 finished), the result (0 success, 1 failure), an error code and a text (a message or the
 * output file path).
 */
public class CodecMessage {
    private final int status;
    private final int result;
    private final int errorCode;
    private final String data;

    public CodecMessage(int status, int result, int errorCode, String data) {
        this.status = status;
        this.result = result;
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CodecMessage{status=" + status + ", result=" + result
                + ", errorCode=" + errorCode + ", data='" + data + "'}";
    }
}
