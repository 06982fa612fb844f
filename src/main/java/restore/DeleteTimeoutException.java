package restore;

/**
 * Exception when the invoke to {@link PackageDeleter} timeout.
 */
public class DeleteTimeoutException extends Exception {
    /**
     * Thrown when deletion outlasts the caller's timeout.
     */
    public DeleteTimeoutException() {
        super("invokes time out. ");
    }
}
