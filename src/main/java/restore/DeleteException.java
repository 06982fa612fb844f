package restore;

/**
 * Exception when the invoke to {@link PackageDeleter} Failed.
 */

public class DeleteException extends Exception {
    public final int errCode;
    /**
     * Holds the package manager's return code for the failed delete.
     */
    public DeleteException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }
}
