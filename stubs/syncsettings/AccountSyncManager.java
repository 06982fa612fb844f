// Stand-in for syncsettings.AccountSyncManager, the OS vendor's account sync manager (outside code).
// No vendor sync service here: there is no sync state info (callers then report the state unknown).
package syncsettings;

import android.content.Context;

public class AccountSyncManager {
    private static AccountSyncManager instance;

    public static synchronized AccountSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountSyncManager();
        }
        return instance;
    }

    public SyncStateInfo getSyncStateInfo() {
        return null;
    }

    public static class SyncStateInfo {
        public boolean failed;
        public boolean paused;
        public boolean active;

        public boolean isFailed() {
            return failed;
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isActive() {
            return active;
        }
    }
}
