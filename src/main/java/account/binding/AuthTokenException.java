/*
 * Carries an auth-token failure with an optional error code, an Intent and a re-authentication
 * flag. Every constructor funnels into the five-argument one, and getMessage builds a diagnostic
 * string from whichever of these values are set.
 */
package account.binding;

import android.content.Intent;

public class AuthTokenException extends Exception {
    /**
     * Marks "no code": getMessage leaves out the errorCode part when the code equals -1.
     */
    public static final int DEFAULT_ERROR_CODE = -1;

    public final int errorCode;
    public final Intent intent;
    public final boolean needReAuth;

    public AuthTokenException(String message) {
        this(DEFAULT_ERROR_CODE, message, null, null, false);
    }

    public AuthTokenException(String message, Throwable cause) {
        this(DEFAULT_ERROR_CODE, message, cause, null, false);
    }

    /**
     * Supplying an Intent always sets needReAuth to true.
     */
    public AuthTokenException(int errorCode, String message, Intent intent) {
        this(errorCode, message, null, intent, true);
    }

    public AuthTokenException(int errorCode, String message, boolean needReAuth) {
        this(errorCode, message, null, null, needReAuth);
    }

    public AuthTokenException(String message, Throwable cause, boolean needReAuth) {
        this(DEFAULT_ERROR_CODE, message, cause, null, needReAuth);
    }

    public AuthTokenException(int errorCode, String message, Throwable cause, Intent intent, boolean needReAuth) {
        super(message, cause);
        this.errorCode = errorCode;
        this.needReAuth = needReAuth;
        this.intent = intent;
    }

    @Override
    public String getMessage() {
        String msg;

        // The message always starts with needReAuth and then appends only the parts that are
        // present. For example, new AuthTokenException(401, "expired", false) yields
        // "needReAuth=false, errorCode=401, msg=expired".
        Throwable cause = super.getCause();
        String errMsg = super.getMessage();
        StringBuilder builder = new StringBuilder("needReAuth=" + this.needReAuth);
        if (this.errorCode != -1) {
            msg = ", errorCode=";

            builder.append(msg);
            builder.append(this.errorCode);
        }
        if (errMsg != null) {
            msg = ", msg=";
            builder.append(msg);
            builder.append(errMsg);
        }

        if (this.intent != null) {
            msg = ", intent=";
            builder.append(msg);
            builder.append(this.intent);
        }

        if (cause != null) {
            builder.append(", cause=");
            builder.append(cause);
        }

        return builder.toString();
    }
}
