/*
 * Holds Runnables until a connectivity broadcast arrives while the network is connected, then
 * posts each one to the Handler it came with. The receiver registered in the constructor calls
 * onConnectivityChange, which records the ready time and drains the pending list under the monitor
 * lock. runTaskIfNetworkReadyAfter takes the same lock, so a task is either posted at once or
 * queued for a later drain, never both.
 */
package com.xiaomi.finddevice.common.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;
import miui.net.ConnectivityHelper;

public class NetworkReadyMonitor {
    private static final String CONNECTIVITY_CHANGE_BROADCAST = "android.net.conn.CONNECTIVITY_CHANGE";
    
    private final Context mContext;
    private final String mName;
    private final BroadcastReceiver mConnectivityChangeReceiver;
    /**
     * Wall-clock millis of the last broadcast seen while connected; -1 until then, so no cutoff of
     * -1 or more passes the check below.
     */
    private long mLastNetworkReadyTime = -1;
    private List<Pair<Runnable, Handler>> mNetworkReadyTasks = new ArrayList<>();
    
    public static NetworkReadyMonitor obtain(Context ctx, String name) {
        return new NetworkReadyMonitor(ctx, name);
    }
    
    private NetworkReadyMonitor(Context ctx, String name) {
        mContext = ctx;
        mName = name;

        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_BROADCAST);
        mConnectivityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChange();
            }
        };
        // A null scheduler handler means onReceive runs on the process's main thread.
        ctx.registerReceiver(mConnectivityChangeReceiver, filter, null, null);
        
        XLogger.log(mName, "A NetworkReadyMonitor created. ");
    }
    
    public void runTaskIfNetworkReadyAfter(Runnable task, Handler handler, long after) {
        if (handler == null || task == null) {
            throw new NullPointerException("Both task and handler can not be null. ");
        }
        synchronized (this) {
            XLogger.log(mName, "Last network ready time: ",
                    mLastNetworkReadyTime, "After: ", after);
            // Strictly greater: a last ready time of 5000 posts a task with cutoff 4000 at once,
            // but queues one with cutoff 5000.
            if (mLastNetworkReadyTime > after) {
                XLogger.log("Run task now. ");
                handler.post(task);
            } else {
                XLogger.log("Run task when network ready later. ");
                mNetworkReadyTasks.add(new Pair<Runnable, Handler>(task, handler));
            }
        }
    }
    
    public void runTaskOnNetworkReady(Runnable task, Handler handler) {
        // With a steady clock, a ready time recorded before this call never passes the check, so
        // the task waits for a later connected broadcast.
        runTaskIfNetworkReadyAfter(task, handler, System.currentTimeMillis());
    }
    
    public void release() {
        mContext.unregisterReceiver(mConnectivityChangeReceiver);
    }
    
    private void onConnectivityChange() {
        XLogger.log(mName, "Connectivity changed. ");
        if (!ConnectivityHelper.getInstance().isNetworkConnected()) {
            XLogger.log(mName, "Not connected. ");
        } else {
            synchronized (this) {
                XLogger.log("Network ready, run tasks. Count: ", mNetworkReadyTasks.size());
                // Stamping and draining under one lock means a concurrent add either joins this
                // drain or sees the new stamp.
                mLastNetworkReadyTime = System.currentTimeMillis();
                for (Pair<Runnable, Handler> task : mNetworkReadyTasks) {
                    task.second.post(task.first);
                }
                // Each task is posted once; nothing is kept for later changes.
                mNetworkReadyTasks.clear();
            }
        }
    }
}
