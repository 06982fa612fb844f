/*
 * Returns the accounts of one type from AccountManager, querying it at most once per
 * FrequencyLimiter window and otherwise reusing the last array. The timestamp is kept in the
 * shared multi-process store, but the array lives only in this process, so a fresh process inside
 * the window gets an empty array.
 */
package deviceid2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.util.Log;

public class AccountCache {
    public static Account[] cachedAccounts = {};

    @SuppressLint("MissingPermission")
    public synchronized static Account[] getCachedAccounts(AccountManager accountManager, String type) {
        Log.d("SecureCompact", "getAccountsByType:" + FrequencyLimiter.canRequest(getAccountsTimeKey()));
        if (FrequencyLimiter.canRequest(getAccountsTimeKey())) {
            try {
                cachedAccounts = accountManager.getAccountsByType(type);
            } catch (Throwable ignore) {}
            // The time is saved even when the query threw, so a failed query keeps the previous
            // array until the window passes.
            FrequencyLimiter.saveTime(getAccountsTimeKey());
        }
        return cachedAccounts;
    }

    public static String getAccountsTimeKey() {
        return "account.manager.get.by.type.time.key";
    }

}
