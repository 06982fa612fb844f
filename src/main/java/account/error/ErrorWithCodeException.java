/*
 * Passes a numeric response code and a message straight to AccountException.
 */
package account.error;

public class ErrorWithCodeException extends AccountException {
    public ErrorWithCodeException(int responseCode, String detailMessage) {
        super(responseCode, detailMessage);
    }
}
