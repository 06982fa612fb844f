/*
 * Checked exception whose only state is a message string.
 */
package auth;

public class RechargeException extends Exception {
    public RechargeException(String errorMessage) {
        super(errorMessage);
    }
}
