/*
 * Passes the fixed response code 70008 and the given message to AccountException.
 */
package account.error;

public class LoginRetryException extends AccountException {

    public LoginRetryException(String detailMessage) {
        super(70008, detailMessage);
    }
}
