/*
 * Checked exception for a user restricted by the server, with a default or given message.
 */
package account.error;

public class UserRestrictedException extends Exception {

    public UserRestrictedException() {
        super("User has been restricted by server");
    }

    public UserRestrictedException(String msg) {
        super(msg);
    }
}
