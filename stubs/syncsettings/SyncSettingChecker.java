// Stand-in for syncsettings.SyncSettingChecker, the OS vendor's sync-settings query (outside code).
// No vendor sync service here: the state is unknown (-1), which callers treat as "on".
package syncsettings;

import android.content.Context;

import app.sync2.SyncSettingException;

public final class SyncSettingChecker {
    private SyncSettingChecker() {
    }

    public static int getSyncState(Context context, String authority) throws SyncSettingException {
        return -1;
    }
}
