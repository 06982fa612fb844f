/*
 * Checked exception for result errors, carrying only a message.
 */
package account.error;

public class ResultException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResultException(String message) {
        super(message);
    }
}
