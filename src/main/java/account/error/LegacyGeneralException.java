/*
 * Deprecated checked exception for general errors, carrying only a message.
 */
package account.error;

@Deprecated
public class LegacyGeneralException extends Exception {
    public LegacyGeneralException(String errorMessage) {
        super(errorMessage);
    }
}
