/*
 * Checked exception for a failed activation, which can carry an integer error code.
 */
package galrania;

public class ActivateException extends Exception {
    private static final long serialVersionUID = 2174176413242643243L;
    /**
     * Stays 0 unless the (cause, errorCode) constructor sets it; the field is public and can be
     * changed later.
     */
    public int errorCode;

    public ActivateException() {
    }

    public ActivateException(String message) {
        super(message);
    }

    public ActivateException(Throwable cause) {
        super(cause);
    }

    public ActivateException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ActivateException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
