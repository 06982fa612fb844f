/*
 * Checked exception tied to an invite error code from the account SDK. The code is kept in a
 * public final field and in the string form, and the message can be given or taken from the code's
 * default.
 */
package account.error;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

import androidx.annotation.NonNull;

public class ApiException extends Exception {
    public final InvitedMemberResult.InviteErrorCode errorCode;

    public ApiException(InvitedMemberResult.InviteErrorCode errorCode) {
        // With no message given, the code's defErrorMsg becomes the exception message.
        this(errorCode, errorCode.defErrorMsg);
    }

    public ApiException(InvitedMemberResult.InviteErrorCode errorCode, String detailMessage) {
        super(detailMessage);

        this.errorCode = errorCode;
    }

    public InvitedMemberResult.InviteErrorCode getErrorCode() {
        return this.errorCode;
    }

    @NonNull
    @Override
    public String toString() {
        // The code is put in front of the standard form, as in "errorCode=X,
        // account.error.ApiException: msg".
        return "errorCode=" + errorCode + ", " + super.toString();
    }
}
