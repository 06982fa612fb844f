/*
 * Checked exception for a failed authentication, carrying only a message.
 */
package account.error;

public class AuthFailureException extends Exception {
    public AuthFailureException(String detailMessage) {
        super(detailMessage);
    }
}
