/*
 * Deprecated checked exception for service errors, carrying only a message.
 */
package account.error;

@Deprecated
public class LegacyServiceException extends Exception {
    public LegacyServiceException(String errorMessage) {
        super(errorMessage);
    }
}
