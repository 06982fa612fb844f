package devicecredential2;

/**
 * Errors of the device credential calls. A CodedCredentialException carries the service's error
 * code (negative, e.g. -101, -106, -107, -108, -110), which travels back to remote callers as is.
 */
public class CredentialErrors {

    public static class CodedCredentialException extends Exception {
        public final int errorCode;

        public CodedCredentialException(int errorCode) {
            super("Device credential error: " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
