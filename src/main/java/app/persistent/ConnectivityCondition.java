/*
 * Deferred condition that completes on a connectivity-change broadcast only when NetworkUtils then
 * reports the network connected; a broadcast received while disconnected leaves it registered.
 */
package app.persistent;

import android.content.Context;
import android.content.Intent;

import network.NetworkUtils;

public class ConnectivityCondition extends BroadcastCondition {
    public ConnectivityCondition(Context context) {
        super(context, "android.net.conn.CONNECTIVITY_CHANGE", null);
    }

    public boolean shouldTrigger(Context context, Intent intent) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
