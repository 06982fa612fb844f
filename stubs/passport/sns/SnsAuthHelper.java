// Stand-in for passport.sns.SnsAuthHelper of the sign-in (SNS) SDK (outside code): only the errors a
// SNS sign-in ends with that the tree handles, the account's SNS bind limit and a required
// verification (with the url of the verification page).
package passport.sns;

public class SnsAuthHelper {
    public static class BindLimitException extends Exception {
        public BindLimitException(String message) {
            super(message);
        }
    }

    public static class VerificationRequiredException extends Exception {
        private final String verificationInfo;

        public VerificationRequiredException(String verificationInfo) {
            super("verification required");
            this.verificationInfo = verificationInfo;
        }

        /** The url of the page the user verifies on. */
        public String getVerificationInfo() {
            return verificationInfo;
        }
    }
}
