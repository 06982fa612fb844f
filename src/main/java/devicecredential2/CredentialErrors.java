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

    /** Code of a device that has no security device credential (the service's -100). */
    public static final int ERROR_NOT_SUPPORTED = -100;

    // What SecurityDeviceCredentialClient answers when no credential service binds at all: the
    // device then has no credential, so it is not supported and the other calls fail with -100.

    public static String getDeviceId() throws CodedCredentialException {
        throw new CodedCredentialException(ERROR_NOT_SUPPORTED);
    }

    public static boolean isSupported() {
        return false;
    }

    public static void reset() throws CodedCredentialException {
        throw new CodedCredentialException(ERROR_NOT_SUPPORTED);
    }

    public static byte[] sign(int keyType, byte[] data, boolean reloadIfNecessary) throws CodedCredentialException {
        throw new CodedCredentialException(ERROR_NOT_SUPPORTED);
    }
}
