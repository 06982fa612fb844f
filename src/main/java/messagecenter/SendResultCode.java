package messagecenter;

/**
 * Result codes from a send; negative values are failures, 0 is success and positive values
 * describe delivery certainty.
 */
public enum SendResultCode {
    /// unknown error
    UNKNOWN(-9999),
    /// publish message error
    PUBLISH_CONTENT_ERROR(-4, "Publish message error"),
    /// no online device
    NO_ONLINE_DEVICE(-3, "No online device"),
    /// no permission to call this method
    INVOKE_AUTH_FAILED(-2, "No permission to call this method"),
    /// send failed
    ERROR(-1, "Error"),
    /// send success
    SUCCESS(0, "Success"),
    /// arrived at the peer
    SEND_MESSAGE_RELIABLE_ARRIVE_CODE(1, "Reliable arrive"),
    /// already sent, not guaranteed whether the peer receives
    SEND_MESSAGE_UNRELIABLE_ARRIVE_CODE(2, "Already send，not guaranteed whether the peer receives ");

    public int code;
    public String message;

    /**
     * Codes without their own text use the constant name as the message.
     */
    SendResultCode(int code) {
        this.code = code;
        this.message = name();
    }

    SendResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static SendResultCode[] getAllCodes(){
        return new SendResultCode[]{UNKNOWN, PUBLISH_CONTENT_ERROR, NO_ONLINE_DEVICE, INVOKE_AUTH_FAILED, ERROR, SUCCESS, SEND_MESSAGE_RELIABLE_ARRIVE_CODE, SEND_MESSAGE_UNRELIABLE_ARRIVE_CODE};
    }

    /**
     * Linear scan over all constants; e.g. fromCode(2) gives SEND_MESSAGE_UNRELIABLE_ARRIVE_CODE
     * and fromCode(5) gives UNKNOWN.
     */
    public static SendResultCode fromCode(int code) {
        for (SendResultCode mode : SendResultCode.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        return UNKNOWN;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
