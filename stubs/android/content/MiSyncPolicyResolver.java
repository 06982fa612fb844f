// Stand-in for android.content.MiSyncPolicyResolver, the OS vendor's sync-policy store in its
// framework (the host on a real phone; AOSP's android-all lacks it). Keeps each account's pause-until
// time and sync strategy in the application's SharedPreferences.
package android.content;

import android.accounts.Account;
import android.app.ActivityThread;
import android.app.Application;

public final class MiSyncPolicyResolver {
    private static final String PREFS = "mi_sync_policy";

    private MiSyncPolicyResolver() {
    }

    private static SharedPreferences prefs() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("no application");
        }
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(Account account, String what) {
        return account.type + "/" + account.name + "/" + what;
    }

    public static long getMiSyncPauseToTime(Account account) {
        return prefs().getLong(key(account, "pause_to"), 0L);
    }

    public static void setMiSyncPauseToTime(Account account, long pauseToTime) {
        prefs().edit().putLong(key(account, "pause_to"), pauseToTime).apply();
    }

    public static void setMiSyncResume(Account account) {
        prefs().edit().remove(key(account, "pause_to")).apply();
    }

    public static int getMiSyncStrategy(Account account) {
        return prefs().getInt(key(account, "strategy"), 0);
    }

    public static void setMiSyncStrategy(Account account, int strategy) {
        prefs().edit().putInt(key(account, "strategy"), strategy).apply();
    }
}
