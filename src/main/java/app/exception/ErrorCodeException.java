/*
 * Checked exception that carries an integer error code, with named constants for the codes it may
 * hold; its message is built from that code.
 */
package app.exception;

public class ErrorCodeException extends Exception {

    public static final int CODE_ACTIVATED_FAIL = 1001;
    public static final int CODE_AUTH_TOKEN_ERROR = 100;
    public static final int CODE_CTA_ERROR = 1000;
    public static final int CODE_CLOUD_SPACE_FULL = 2001;
    public static final int CODE_WLAN_ONLY_ERROR = 2002;
    public static final int CODE_SWITCH_OFF = 2003;
    public static final int CODE_PAUSE_LIMIT = 2004;
    public static final int CODE_GDPR_DENY = 2000;
    public static final int CODE_PERMISSION_LIMIT = 1002;
    public static final int CODE_SECURE_SPACE_LIMIT = 1003;
    public static final int CODE_MASTERKEY_EXPIRED = 3000;
    public static final int CODE_MASTERKEY_NOT_EXIST = 3001;
    public static final int CODE_ANDROID_SYNC_RESULT_SOFT_ERROR = 1;
    public static final int CODE_ANDROID_SYNC_RESULT_HARD_ERROR = 2;


    /**
     * Final and public, so it is set once by the constructor and can be read either directly or
     * through getErrorCode.
     */
    public final int errorCode;

    public ErrorCodeException(final int errorCode) {
        // For example, code 2001 gives the message "errorCode: 2001".
        super("errorCode: " + errorCode);
        this.errorCode = errorCode;

    }

    public int getErrorCode() {
        return errorCode;
    }
}
