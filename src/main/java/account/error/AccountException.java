package account.error;

/**
 * Base of the account errors that come with a server response code; -1 means no code came with
 * the error.
 */
public class AccountException extends Exception {
    public final int responseCode;

    public AccountException(int responseCode, String detailMessage) {
        super(detailMessage);
        this.responseCode = responseCode;
    }
}
