/*
 * Checked exception holding just a message; no other constructors.
 */
package auth;

public class RechargeRequestException extends Exception {
    public RechargeRequestException(String errorMessage) {
        super(errorMessage);
    }
}
