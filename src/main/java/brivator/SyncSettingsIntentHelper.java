/*
 * Builds an intent for the authority's sync settings action, carrying the account and authority as
 * extras, and returns it only when an installed activity resolves it.
 */
package brivator;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SyncSettingsIntentHelper extends NetworkUtils{
    public static Intent createSyncSettingsIntent(Context context, Account account, String authority) {
        Intent intent = new Intent(authority+".SYNC_SETTINGS");
        intent.putExtra("account", account);
        intent.putExtra("authority", authority);
        List<ResolveInfo> list = context.getPackageManager()
            .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        // Returns null when nothing matches, so callers must check before starting it.
        if (list.isEmpty()) return null;
        return intent;
    }
}
