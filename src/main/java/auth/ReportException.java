/*
 * Checked exception whose only content is the message given to its constructor.
 */
package auth;

public class ReportException extends Exception {
    public ReportException(String msg) {
        super(msg);
    }
}
