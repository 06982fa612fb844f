/*
 * Every count, including the secret unsynced count, returns -1, so this module supplies no sync
 * statistics of its own.
 */
package sync.info;

import android.content.Context;

import sync.SyncInfoProvider;

/**
 * Data provider of statistics information of "creation" module.
 */
public class CreationSyncInfoProvider extends SyncInfoProvider {

    /**
     * Authority of the Creation provider.
     */
    public static final String CREATION_AUTHORITY = "com.miui.creation.provider";

    @Override
    public int getSyncedCount(Context context) {
        return -1;
    }

    @Override
    public int getSecretUnsyncedCount(Context context) {
        return -1;
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        return -1;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        return -1;
    }

}
