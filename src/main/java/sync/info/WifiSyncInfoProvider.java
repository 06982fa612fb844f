/*
 * Counts saved Wi-Fi entries for sync by querying the Wi-Fi provider URI with a sync_state filter,
 * where 1 counts as synced and 0 as unsynced. The dirty count is always zero.
 */
package sync.info;

import android.content.Context;
import android.util.Log;

import miui.provider.Wifi;
import sync.SyncInfoProvider;

public final class WifiSyncInfoProvider extends SyncInfoProvider {
    public static final String WIFI_PATH = "wifi";
    public static final String SYNCED_SELECTION = "sync_state=1";
    public static final String DIRTY_SELECTION = "sync_state=0";
    public static final String TAG = "WifiSyncInfoProvider";

    @Override
    public int getSyncedCount(Context context) {
        // This call passes no projection, unlike the count(_id) form used by the other providers.
        int count = queryCount(context, Wifi.CONTENT_URI, SYNCED_SELECTION, null);
        if (isDebug()) {
            Log.d(TAG, "getSyncedWifiCount count = " + count);
        }
        return count;
    }

    @Override
    public int getDirtyCount(Context context) {
        // Rows whose sync_state is neither 0 nor 1 fall into neither the synced nor the unsynced
        // count.
        return 0;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        int count = queryCount(context, Wifi.CONTENT_URI, DIRTY_SELECTION, null);
        if (isDebug()) {
            Log.d(TAG, "getDirtyWifiCount count = " + count);
        }
        return count;
    }
}
