package devicecredential2;

/**
 * Errors of the security device credential, carried as the negative codes that the binder
 * interface reports (see RemoteExceptionInfo).
 */
public class CredentialErrors {

    public static class CodedCredentialException extends Exception {
        public final int errorCode;

        public CodedCredentialException(int errorCode) {
            super("credential error " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
