/*
 * Thin static wrappers around the platform's per-account sync policy resolver: get and set the
 * strategy, get and set a pause-until time, and resume, plus fixed strategy values and tag
 * strings.
 */
package sync;

import android.accounts.Account;
import android.content.MiSyncPolicyResolver;

public class MiSyncPolicy {
    /**
     * Fixed strategy value for passing to setSyncStrategy.
     */
    public static int getStrategyOn() {
        return 1;
    }

    public static int getStrategyOff() {
        return 0;
    }

    public static String getCanceledTag() {
        return "mi_canceled";
    }

    public static String getForceSyncTag() {
        return "brivator_force";
    }

    /**
     * Reads the resolver's pause-until time for the account; setSyncPauseToTime writes the same
     * value.
     */
    public static long getSyncPauseToTime(Account account) {
        return MiSyncPolicyResolver.getMiSyncPauseToTime(account);
    }

    public static int getSyncStrategy(Account account) {
        return MiSyncPolicyResolver.getMiSyncStrategy(account);
    }

    public static void setSyncPauseToTime(Account account, long pauseToTime) {
        MiSyncPolicyResolver.setMiSyncPauseToTime(account, pauseToTime);
    }

    public static void resumeSync(Account account) {
        MiSyncPolicyResolver.setMiSyncResume(account);
    }

    public static void setSyncStrategy(Account account, int strategy) {
        MiSyncPolicyResolver.setMiSyncStrategy(account, strategy);
    }

}
