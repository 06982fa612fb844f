/*
 * Checked exception whose optional integer error code is set only by the constructor that takes a
 * throwable and a code.
 */
package app.exception;

public class ResultException extends Exception {

    /**
     * Stays 0 when any other constructor is used, and it can be reassigned because it is public
     * and not final.
     */
    public int errorCode;

    public ResultException() {
        super();
    }

    public ResultException(String detailMessage)  {
        super(detailMessage);
    }

    public ResultException(Throwable throwable) {
        super(throwable);
    }

    public ResultException(Throwable throwable, int errorcode) {
        super(throwable);
        errorCode = errorcode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
