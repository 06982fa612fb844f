/*
 * A checked exception that pairs a server error code with a message and, optionally, pass-through
 * error info from the account SDK; its fields are public, so callers can read them directly or
 * through the getters.
 */
package app.cloud.error;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

public class ServerErrorException extends Exception {
    public int errorCode;

    /**
     * Stays null when the two-argument constructor is used.
     */
    public PassThroughErrorInfo passThroughErrorInfo = null;

    public ServerErrorException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public ServerErrorException(int errorCode, String errorMsg, PassThroughErrorInfo passThroughErrorInfo) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.passThroughErrorInfo = passThroughErrorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PassThroughErrorInfo getPassThroughErrorInfo() {
        return passThroughErrorInfo;
    }
}
