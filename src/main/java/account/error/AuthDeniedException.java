/*
 * Checked exception for a denied authentication, carrying only a message.
 */
package account.error;

public class AuthDeniedException extends Exception {
    public AuthDeniedException(String message) {
        super(message);
    }
}
