// Stand-in for passport.error.NoAccountException of the sign-in (account) SDK (outside code): thrown
// when an account operation finds no signed-in account.
package passport.error;

public class NoAccountException extends Exception {
    public NoAccountException() {
        super("no account");
    }

    public NoAccountException(String message) {
        super(message);
    }
}
