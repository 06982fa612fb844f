/*
 * Checked authentication exception whose constructors take a message, a cause, or both, so a lower
 * failure can be wrapped.
 */
package account.error;

public class ChainedAuthException extends Exception {

    public ChainedAuthException(String detailMessage) {
        super(detailMessage);
    }

    public ChainedAuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ChainedAuthException(Throwable throwable) {
        super(throwable);
    }

}
