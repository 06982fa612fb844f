/*
 * Declares a lookup that maps an email string to a ResolvedAccount holding two immutable strings,
 * type and value, or fails with a checked exception that can carry a message, a cause or both.
 */
package account.service;

public interface AccountResolver {
    ResolvedAccount findAccount(String email) throws AccountResolveException;

    class ResolvedAccount {
        public final String type;
        public final String value;

        public ResolvedAccount(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    class AccountResolveException extends Exception {
        public AccountResolveException(String message) {
            super(message);
        }

        public AccountResolveException(String message, Throwable cause) {
            super(message, cause);
        }

        public AccountResolveException(Throwable cause) {
            super(cause);
        }
    }
}
