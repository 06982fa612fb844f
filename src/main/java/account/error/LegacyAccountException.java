/*
 * Deprecated checked exception for account errors, carrying only a message.
 */
package account.error;

@Deprecated
public class LegacyAccountException extends Exception {
    public LegacyAccountException(String errorMessage) {
        super(errorMessage);
    }
}
