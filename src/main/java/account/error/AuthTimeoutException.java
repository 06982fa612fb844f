/*
 * Checked exception for an authentication timeout, carrying only a message.
 */
package account.error;

public class AuthTimeoutException extends Exception {
    public AuthTimeoutException(String message) {
        super(message);
    }
}
