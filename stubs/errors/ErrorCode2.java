// Stand-in for the result codes of the smart-home (IoT) SDK's cloud API (outside code); only success
// is read, and INVALID marks a request refused before it was sent.
package errors;

public enum ErrorCode2 {
    SUCCESS(0),
    INVALID(-1);

    private final int code;

    ErrorCode2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
