/*
 * Stores a message string on a sync result's miSyncResult field.
 */
package sync;

import android.content.SyncResult;

public class SyncResultHelper {

    public static void setResultMessage(SyncResult result, String msg) {
        result.miSyncResult.resultMessage = msg;
    }
}
