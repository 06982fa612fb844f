/*
 * Satisfied by the first connectivity-change broadcast after registration that finds the network
 * connected.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.xiaomi.accountsdk.request.NetworkUtils;

/**
 * 监听广播 监视网络是否联网.
 */
public class NetworkReadyRunCondition extends BroadcastEventRunCondition {
    public NetworkReadyRunCondition(Context ctx) {
        super(ctx, ConnectivityManager.CONNECTIVITY_ACTION, null);
    }

    @Override
    protected boolean onFilterBroadcast(Context context, Intent intent) {
        // Broadcasts that arrive while disconnected are ignored, and monitoring continues.
        return NetworkUtils.isNetworkConnected(context);
    }
}
