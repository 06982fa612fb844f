/*
 * Reports whether find-device is enabled for an account by reading a flag from the account's
 * AccountManager user data.
 */
package miui.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class CloudSyncUtils {
    public static boolean isFindDeviceEnabled(Context context, Account account) {
        AccountManager accountManager;
        if (account == null) {
            Log.d("CloudSyncUtils", "account is null in isFindDeviceEnabled()");
            return false;
        }
        accountManager = (AccountManager) context.getSystemService("account");
        // Only the exact string "true" counts, so a missing value or any other value yields false.
        return "true".equals(accountManager.getUserData(account, "extra_find_device_enabled"));
    }
}
