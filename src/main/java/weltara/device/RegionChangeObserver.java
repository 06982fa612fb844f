/*
 * Watches for region-change broadcasts and reports each one to a RegionChangeListener through
 * TaskRunner. A receiver is registered only when the detected device type maps to the PHONE or PAD
 * category, and other categories only set the registered flag. Synchronized enableObserver and
 * disableObserver, called by start and stop, use that flag so repeated calls do nothing.
 */
package weltara.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Objects;

import app.proxy.Logger;

import common.TaskRunner;

import types.DeviceCategory;

public final class RegionChangeObserver {
    public static final String TAG = "WeltaRaDeviceRegionChangeObserver";
    public static final String REGION_ACTION = "miui.intent.action.MIUI_REGION_CHANGED";
    public final Context context;

    /**
     * Becomes true even when no receiver was registered, and disableObserver then skips
     * unregistering.
     */
    public boolean registered = false;
    public final RegionChangeListener listener;

    public RegionChangeObserver(@NonNull Context context, @NonNull RegionChangeListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(listener);

        this.context = context.getApplicationContext();
        this.listener = listener;
    }


    public final BroadcastReceiver regionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again even though the filter admits only REGION_ACTION.
            if (intent.getAction().equals(REGION_ACTION)) {
                dispatchChange(RegionChangeObserver.this);
            }
        }
    };

    public static void dispatchChange(RegionChangeObserver observer) {
        observer.notifyListener();
    }

    public final synchronized void disableObserver() {
        Logger.debug(TAG, "DeviceRegionChangeObserver.DisableObserve, registered:" + registered);
        if (registered) {
            int deType = DeviceInfo2.detectDeviceType(context);
            // This switch has no branch for categories other than PHONE and PAD, and for those
            // nothing was registered, so there is nothing to unregister.
            switch (DeviceCategory.fromType(deType)) {
                case PHONE:
                case PAD:
                    context.unregisterReceiver(regionReceiver);
                    break;
            }
            registered = false;
        }
    }

    // Only phones and tablets listen for region changes.
    public final synchronized void enableObserver() {
        Logger.debug(TAG, "DeviceRegionChangeObserver.EnableObserve, registered:" + registered);
        if (!registered) {
            int deType = DeviceInfo2.detectDeviceType(context);
            switch (DeviceCategory.fromType(deType)) {
                case PHONE:
                case PAD:
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(REGION_ACTION);

                    // The exported flag is passed above TIRAMISU so the broadcast can arrive from
                    // another process.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(regionReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(regionReceiver, filter);
                    }
                    break;
            }
            registered = true;
        }
    }

    public final void notifyListener() {
        // The listener runs on TaskRunner rather than on the thread that received the broadcast.
        TaskRunner.execute(listener::onRegionChanged);
    }

    public void start() {
        enableObserver();
    }


    public void stop() {
        disableObserver();
    }
}
