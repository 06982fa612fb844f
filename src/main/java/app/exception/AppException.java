/*
 * Checked exception for application errors, built from a message, a message and a cause, or a
 * cause alone.
 */
package app.exception;

public class AppException extends Exception {

    private static final long serialVersionUID = -1479750857131098427L;

    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException(String detailMessage, Throwable throwable) {
        super(detailMessage,throwable);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }


}
