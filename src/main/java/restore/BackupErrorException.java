package restore;

/**
 * Exception when the invoke to {@link RestoreClient} Failed.
 */

public class BackupErrorException extends Exception {
    /**
     * Error code reported by the backup service; never zero here.
     */
    public final int errCode;
    public BackupErrorException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }
}
