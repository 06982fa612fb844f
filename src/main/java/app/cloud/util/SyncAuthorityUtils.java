/*
 * Lists the sync authorities that an account could sync with, and checks whether automatic sync is
 * off for all of them.
 */
package app.cloud.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncAuthorityUtils {

    public static List<String> getSyncableAuthorities(Context context, Account account) {
        List<String> authorityList = new ArrayList<>();
        // A null context or account gives an empty list rather than an error.
        if (context != null && account != null) {
            SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
            for (SyncAdapterType type : types) {
                // Only user-visible adapters registered for the same account type count.
                if (type.isUserVisible() && TextUtils.equals(account.type, type.accountType)) {
                    String authority = type.authority;
                    ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
                    // An authority with no installed content provider is skipped.
                    if (providerInfo != null) {
                        authorityList.add(authority);
                    }
                }
            }
        }
        return authorityList;
    }

    public static boolean hasNoAutoSync(Account account, List<String> authorities) {
        // Stops at the first authority with auto sync on; an empty list returns true, since no
        // authority has it on.
        for (String authority : authorities) {
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                return false;
            }
        }
        return true;
    }
}
