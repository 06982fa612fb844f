/*
 * Stores a per-SIM sync on/off flag in settings for the authorities listed in
 * activatableAuthorities only; reads and writes for any other authority are skipped. Both methods
 * build the same key, so a value saved by saveSyncForSim is the one isSyncForSimEnabled reads
 * back.
 */
package brivator;

import android.accounts.Account;
import android.content.ContentResolver;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import brivator.settings.SettingsStore;

public class BrivaTorSyncUtils {
    public static final String tag = "BrivaTorSyncUtils";
    public static final Set<String> activatableAuthorities = new HashSet<>();

    static {
        activatableAuthorities.add("sms");
        activatableAuthorities.add("call_log");
    }

    public static boolean isSyncForSimEnabled(ContentResolver resolver, int simId, Account account, String authority) {
        if (!needsActivate(authority)) {
            Log.d(tag, "authority does not need activate. default return false");
            return false;
        }
        // Key example: type "t", authority "sms" and SIM 1 give "sync_for_sim_t-sms-1"; a missing
        // entry reads as 0, and only a stored 1 counts as enabled.
        int val = SettingsStore.getIntOrDefault(resolver, "sync_for_sim_" + account.type + "-" + authority + "-" + simId, 0);
        return val == 1;
    }

    public static boolean needsActivate(String authority) {
        return activatableAuthorities.contains(authority);
    }

    public static void saveSyncForSim(ContentResolver resolver, int simId, Account account, String authority, boolean value) {
        if (!needsActivate(authority)) {
            Log.d(tag, "authority does not need activate. do not save data to system");
            return;
        }
        SettingsStore.putInt(resolver, "sync_for_sim_" + account.type + "-" + authority + "-" + simId, value ? 1 : 0);
    }
}
