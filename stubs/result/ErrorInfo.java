// Stand-in for result.ErrorInfo of the smart-home/IoT SDK (outside code the tree lacks): the error a
// provisioning call reports through ResultCallback.onFailure, a code with a message and a longer
// description.
package result;

public class ErrorInfo {
    private final int code;
    private final String message;
    private final String description;

    public ErrorInfo(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }
}
