/*
 * Result of a guest account request kept as Bundle entries: an int error code, an error message, a
 * GuestAccount and an Intent, each read by a getter and written by a setter that returns this so
 * calls can be chained.
 */
package app.account2;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accountsdk.guestaccount.data.GuestAccount;

public final class GuestAccountResult extends BundleHolder {
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_INTENT = "intent";

    public GuestAccountResult() {
        // empty
    }

    public GuestAccountResult(Bundle bundle) {
        super(bundle);
    }

    public int getErrorCode() {
        // Returns 0 when no code was stored, because Bundle.getInt defaults to zero.
        return bundle.getInt(KEY_ERROR_CODE);
    }

    public String getErrorMsg() {
        return bundle.getString(KEY_ERROR_MSG);
    }

    public GuestAccount getGuestAccount() {
        // Reads the same KEY_SDK_VERSION entry that setGuestAccount writes, so a change to the key
        // must be made in both methods.
        return bundle.getParcelable(KEY_SDK_VERSION);
    }

    public Intent getIntent() {
        return bundle.getParcelable(KEY_INTENT);
    }

    public GuestAccountResult setErrorCode(int errorCode) {
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        return this;
    }

    public GuestAccountResult setErrorMsg(String errorMsg) {
        bundle.putString(KEY_ERROR_MSG, errorMsg);
        return this;
    }

    public GuestAccountResult setGuestAccount(GuestAccount account) {
        bundle.putParcelable(KEY_SDK_VERSION, account);
        return this;
    }

    public GuestAccountResult setIntent(Intent intent) {
        bundle.putParcelable(KEY_INTENT, intent);
        return this;
    }
}
