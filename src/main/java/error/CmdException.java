package error;

/**
 * A command sent over a device channel failed; unchecked, so CmdManager catches it beside the
 * channel's own ChannelException around a synchronous send.
 */
public class CmdException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CmdException(String message) {
        super(message);
    }

    public CmdException(String message, Throwable cause) {
        super(message, cause);
    }
}
