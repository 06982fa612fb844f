// Stand-in for miui.accounts.ExtraAccountManager of the OS vendor's framework (the host on a real
// phone). The maker's account is the first account of type "com.xiaomi" in the Android host's
// android.accounts.AccountManager (a run or test adds it there); none means signed out.
package miui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class ExtraAccountManager {
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    private ExtraAccountManager() {
    }

    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
