package restore;

/**
 * Exception for invokes to {@link RestoreClient}.
 */
public class BackupException extends Exception {
    /**
     * Used when BackupManager rejects a call outright.
     */
    public BackupException(String message) {
        super(message);
    }

    public BackupException(Throwable cause) {
        super(cause);
    }
}
