/*
 * Process-wide singleton that posts the find-device opened notification, deferring it while the
 * device is not yet provisioned. alert then sets a pending flag and returns false.
 * onProvisionComplete later posts one deferred notification and clears the flag. Both methods are
 * synchronized, so the flag is checked and cleared under one lock.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import miui.cloud.common.XLogger;

public class OpenAlertManager {
    private static final OpenAlertManager sInstance = new OpenAlertManager();

    public static OpenAlertManager get() {
        return sInstance;
    }

    private boolean mPendingAlert;

    public synchronized boolean alert(Context context) {
        if (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 0) {
            XLogger.log("Provision in process. alert later. ");
            mPendingAlert = true;
            return false;
        }
        doAlertLocked(context);
        return true;
    }

    public synchronized void onProvisionComplete(Context context) {
        if (mPendingAlert) {
            XLogger.log("Pending alert here. ");
            mPendingAlert = false;
            doAlertLocked(context);
        }
    }

    private void doAlertLocked(Context context) {
        FindDeviceNotification.notifyUserOpenSuccess(context);
    }
}
