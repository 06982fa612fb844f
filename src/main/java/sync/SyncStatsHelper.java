/*
 * Reads the sync count and total elapsed time from a status's totalStats; both need a non-null
 * status and totalStats.
 */
package sync;

import android.content.SyncStatusInfo;

public class SyncStatsHelper {

    public static int getSyncCount(SyncStatusInfo status) {
        return status.totalStats.numSyncs;
    }

    public static long getTotalElapsedTime(SyncStatusInfo status) {
        return status.totalStats.totalElapsedTime;
    }

}
