/*
 * Checked exception for account state errors, carrying only a message.
 */
package account.error;

public class AccountStateException extends Exception {
    public AccountStateException(String detailMessage) {
        super(detailMessage);
    }
}
