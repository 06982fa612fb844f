/*
 * Watches for changes to the device's user-visible name and reports each change to a
 * NameChangeListener. enableObserver picks a mechanism from the detected device type: types 1 and
 * 2 use a broadcast receiver, and types 3, 5 and 8 use a content observer on a URI. Both callbacks
 * go through dispatchChange and notifyListener, so the listener is always called through
 * TaskRunner. The registered flag, guarded by synchronized enable and disable, keeps repeated
 * start or stop calls from registering or unregistering twice.
 */
package weltara.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.Objects;

import app.proxy.Logger;

import common.TaskRunner;

public final class NameChangeObserver {
    public static final String TAG = "WeltaRaDeviceNameChangeObserver";
    public static final String EDIT_NAME_ACTION = "com.miui.action.edit_device_name";
    public final Context context;

    /**
     * Set after any enable, even for a device type that registers nothing, so a second start is a
     * no-op.
     */
    public boolean registered = false;
    public final NameChangeListener listener;

    public NameChangeObserver(@NonNull Context context, @NonNull NameChangeListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(listener);

        // Both registration and unregistration use this application context, so the pair always
        // targets the same context and no Activity is retained.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }


    /**
     * The intent is not inspected, because the filter built in enableObserver only admits the
     * edit-name action.
     */
    public final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchChange(NameChangeObserver.this);
        }
    };

    /**
     * The main-looper Handler makes onChange run on the main thread before the work is passed to
     * TaskRunner.
     */
    public final ContentObserver nameObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            NameChangeObserver.dispatchChange(NameChangeObserver.this);
        }
    };

    public static void dispatchChange(NameChangeObserver observer) {
        observer.notifyListener();
    }

    public final synchronized void disableObserver() {
        Logger.debug(TAG, "DeviceNameChangeObserver.DisableObserve, registered:" + registered);
        if (registered) {
            // The type is detected again rather than stored, and these branches mirror
            // enableObserver's so the same component is removed.
            int deType = DeviceInfo2.detectDeviceType(context);
            if (deType == 1 || deType == 2) {
                context.unregisterReceiver(changeReceiver);
            } else if (deType == 3 || deType == 5 || deType == 8) {
                context.getContentResolver().unregisterContentObserver(nameObserver);
            }
            registered = false;
        }
    }

    // Phones and tablets get a broadcast; other device types watch the setting or provider holding the name.
    public final synchronized void enableObserver() {
        Logger.debug(TAG, "DeviceNameChangeObserver.EnableObserve, registered:" + registered);
        if (!registered) {
            int deType = DeviceInfo2.detectDeviceType(context);
            if (deType == 1 || deType == 2) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(EDIT_NAME_ACTION);
                // Above TIRAMISU the exported flag is passed explicitly, so a broadcast sent by
                // another process still reaches this receiver.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(changeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(changeReceiver, filter);
                }
            } else if (deType == 3) {
                Uri uri;
                // Type 3 watches a Global setting when IS_OVERSEAS is true and a System setting
                // otherwise.
                if (DeviceInfo2.IS_OVERSEAS) {
                    uri = Settings.Global.getUriFor("device_name");
                } else {
                    uri = Settings.System.getUriFor("dk_device_name");
                }
                // Passing true also reports changes to URIs beneath this one.
                context.getContentResolver().registerContentObserver(uri, true, nameObserver);
            } else if (deType == 5) {
                Uri uri = Uri.parse(DeviceInfo2.DEVICE_INFO_URI);
                context.getContentResolver().registerContentObserver(uri, true, nameObserver);
            } else if (deType == 8) {
                Uri uri = Settings.Global.getUriFor("device_name");
                context.getContentResolver().registerContentObserver(uri, true, nameObserver);
            }
            registered = true;
        }
    }

    public final void notifyListener() {
        // Each callback schedules one listener call, and rapid successive changes are not merged
        // into one.
        TaskRunner.execute(listener::onDeviceNameChanged);
    }

    public void start() {
        enableObserver();
    }


    public void stop() {
        disableObserver();
    }
}
