/*
 * Checked exception for account errors, carrying only a message.
 */
package account.error;

public class AccountBaseException extends Exception {
    public AccountBaseException(String errorMessage) {
        super(errorMessage);
    }
}
