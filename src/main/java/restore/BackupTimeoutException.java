package restore;

/**
 * Exception when the invoke to {@link RestoreClient} timeout.
 */
public class BackupTimeoutException extends Exception {
    /**
     * Thrown when the wait passes the caller's timeout.
     */
    public BackupTimeoutException() {
        super("invokes time out. ");
    }
}
