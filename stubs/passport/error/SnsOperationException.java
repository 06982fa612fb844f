// Stand-in for passport.error.SnsOperationException of the sign-in (SNS) SDK (outside code): a SNS
// operation on the account (such as unbinding) that the server did not carry out.
package passport.error;

public class SnsOperationException extends Exception {
    public SnsOperationException(String message) {
        super(message);
    }
}
