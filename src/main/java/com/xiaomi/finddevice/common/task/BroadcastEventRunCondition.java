/*
 * Watches one broadcast action with a receiver registered in startMonitor and unregistered in
 * stopMonitor. Each non-sticky broadcast that passes onFilterBroadcast reports the event.
 * Subclasses override onFilterBroadcast to narrow which broadcasts count.
 */
package com.xiaomi.finddevice.common.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.finddevice.adapter.RegisterReceiverAdapter;

import miui.cloud.common.XLogger;

/**
 * 监听广播 如果是正常得到的广播 会标记为已满足
 */
public class BroadcastEventRunCondition extends EventRunCondition {
    private String mBroadcast;
    private String mPermission;
    private BroadcastReceiver mReceiver;
    private Context mCtx;
    private int mFlags;

    public BroadcastEventRunCondition(Context ctx, String broadcast, String permission) {
        mCtx = ctx;
        mBroadcast = broadcast;
        mPermission = permission;
        mFlags = RegisterReceiverAdapter.RECEIVER_EXPORTED();
    }

    @Override
    protected void startMonitor() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mBroadcast);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky value replayed at registration reflects an earlier state, not a new
                // event, so it never satisfies the condition.
                if (isInitialStickyBroadcast()) {
                    XLogger.log("Ignore sticky broadcast. ");
                    return;
                }

                if (!onFilterBroadcast(context, intent)) {
                    return;
                }

                eventArrived();
            }
        };

        // mPermission may be null; the null scheduler makes onReceive run on the main thread.
        mCtx.registerReceiver(
                mReceiver, intentFilter, mPermission, null , mFlags);
    }

    @Override
    protected void stopMonitor() {
        mCtx.unregisterReceiver(mReceiver);
    }

    /**
     * 收到广播解析一些信息 然后此广播是否正常返回 如果返回true 则数据正常
     */
    protected boolean onFilterBroadcast(Context context, Intent intent) {
        // The default accepts every broadcast.
        return true;
    }
}
