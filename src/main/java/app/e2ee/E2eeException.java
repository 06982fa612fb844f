/*
 * Carries an integer error code next to the usual message or cause, so callers can tell server,
 * key, decode, keystore, cipher and status failures apart by number.
 */
package app.e2ee;

public class E2eeException extends Exception {
    public static final int UNKNOWN_ERROR = -100;
    public static final int SERVER_ERROR = -200;
    public static final int KEY_ERROR = -300;
    public static final int DECODE_DATA_ERROR = -400;

    public static final int ANDROID_KEY_STORE_ERROR = -500;
    public static final int GET_CIPHER_ERROR = -600;
    public static final int E2EE_STATUS_ERROR = -700;

    public int errorCode;

    public E2eeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public E2eeException(Throwable cause) {
        super(cause);
        this.errorCode = UNKNOWN_ERROR;
    }

    public E2eeException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * This constructor sets no code, so errorCode keeps the int default of 0, which equals none of
     * the constants above.
     */
    public E2eeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * When a cause exists its text replaces this exception's own, so a wrapped failure prints as
     * that throwable.
     */
    @Override
    public String toString() {
        if (getCause() != null) {
            return getCause().toString();
        }
        return super.toString();
    }
}
