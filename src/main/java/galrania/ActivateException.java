/*
 * Checked exception that can carry an integer error code alongside the usual message and cause.
 */
package galrania;

public class ActivateException extends Exception {
    private static final long serialVersionUID = 2174176413242643243L;
    /**
     * Stays 0 unless set by the (Throwable, int) constructor or assigned directly.
     */
    public int errorCode;

    public ActivateException() {
    }

    public ActivateException(String str) {
        super(str);
    }

    public ActivateException(Throwable th) {
        super(th);
    }

    public ActivateException(Throwable th, int i) {
        super(th);
        this.errorCode = i;
    }

    public ActivateException(String str, Throwable th) {
        super(str, th);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
