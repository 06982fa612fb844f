/*
 * Checked exception for authentication errors, carrying only a message.
 */
package account.error;

public class AuthBaseException extends Exception {
    public AuthBaseException(String message) {
        super(message);
    }
}
