/*
 * Checked exception for token errors; the no-argument form leaves the message null.
 */
package account.error;

public class TokenException extends Exception {
    private static final long serialVersionUID = 7115909744658066787L;

    public TokenException() {
    }

    public TokenException(String message) {
        super(message);
    }
}
