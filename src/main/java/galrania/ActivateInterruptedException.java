/*
 * Checked exception for an interrupted activation, created with or without a message.
 */
package galrania;

public class ActivateInterruptedException extends Exception {
    private static final long serialVersionUID = -7598989881994036689L;

    public ActivateInterruptedException() {
    }

    public ActivateInterruptedException(String message) {
        super(message);
    }
}
