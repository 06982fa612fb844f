/*
 * Checked exception for an unknown user; with no argument, the message is "No such a user".
 */
package account.error;

public class NoSuchUserException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchUserException() {
        super("No such a user");
    }

    public NoSuchUserException(String detailMessage) {
        super(detailMessage);
    }
}
