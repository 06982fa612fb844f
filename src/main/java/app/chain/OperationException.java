/*
 * Checked exception that carries an ErrorCode alongside its message and optional cause.
 */
package app.chain;

import sim.info.ErrorCode;

public class OperationException extends Exception {

    public OperationException(ErrorCode error) {
        // When no message is given, the error's name() becomes the message.
        this(error, error.name());
    }

    public OperationException(ErrorCode error, String message) {
        this(error, message, null);
    }

    public OperationException(ErrorCode error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public final ErrorCode error;
}
