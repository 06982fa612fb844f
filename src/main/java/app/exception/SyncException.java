/*
 * Exception that hands an integer error code to its parent's constructor.
 */
package app.exception;

public class SyncException extends CloudAccessException {

    public SyncException(int errorCode) {
        super(errorCode);
    }
}
