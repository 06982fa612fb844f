/*
 * Exception that carries an ErrorCode along with the usual message and cause.
 */
package app.chain;

import sim.info.ErrorCode;

public class OperationException extends Exception {

    /**
     * Uses error.name() as the message and sets no cause.
     */
    public OperationException(ErrorCode error) {
        this(error, error.name());
    }

    public OperationException(ErrorCode error, String str) {
        this(error, str, null);
    }

    public OperationException(ErrorCode error, String str, Throwable th) {
        super(str, th);
        this.error = error;
    }

    public final ErrorCode error;
}
