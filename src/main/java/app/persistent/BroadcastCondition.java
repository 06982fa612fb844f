/*
 * Completes a deferred condition when a chosen broadcast arrives. start registers a receiver for
 * the action, limited to senders holding the optional permission. The first non-sticky delivery
 * that passes shouldTrigger calls trigger, which completes the condition and unregisters the
 * receiver once.
 */
package app.persistent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.proxy.Logger;
import app.telephony.AndroidVersion;

public class BroadcastCondition extends ManagedCondition {
    public String action;
    public BroadcastReceiver bcr;
    public Context context;
    public int flags;
    public String permission;

    /**
     * Hook for subclasses to filter deliveries; the base version accepts every broadcast.
     */
    public boolean shouldTrigger(Context context, Intent intent) {
        return true;
    }

    public BroadcastCondition(Context context, String action, String permission) {
        this.context = context;
        this.action = action;
        this.permission = permission;
        this.flags = AndroidVersion.getMinSdkFlag();
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A sticky broadcast replayed at registration reports a past event, so it never
                // triggers the condition.
                if (isInitialStickyBroadcast()) {
                    Logger.log("Ignore sticky broadcast. ");
                } else if (BroadcastCondition.this.shouldTrigger(context, intent)) {
                    BroadcastCondition.this.trigger();
                }
            }
        };
        this.bcr = receiver;
        // A null permission puts no requirement on the sender, and the null handler delivers
        // onReceive on the main thread.
        this.context.registerReceiver(receiver, intentFilter, this.permission, null, this.flags);
    }

    public void unregister() {
        this.context.unregisterReceiver(this.bcr);
    }
}
