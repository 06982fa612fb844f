/*
 * Handles a broadcast by keeping it open with goAsync and handing its PendingResult to a
 * WorkManager instance obtained by reflection, so that the rescheduling finishes the broadcast
 * later. When the user is still locked, when the instance cannot be obtained, or when any step
 * throws, the receiver finishes the PendingResult itself instead.
 */
package com.xiaomi.finddevice.coreserver.workmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import java.lang.reflect.Method;

import app.proxy.Logger;

public class FindRescheduleReceiver extends BroadcastReceiver {
    private static final String TAG = "RescheduleReceiver";
    private static final String WORK_MANAGER_IMPL_CLASS = "androidx.work.impl.WorkManagerImpl";

    /**
     * Looks up the named class, calls its static getInstance(Context) reflectively, and returns
     * null after logging when any of those steps throws.
     */
    private Object getWorkManagerInstance(Context context) {
        try {
            Class<?> workManagerClass = Class.forName("r4.r0");
            Method getInstanceMethod = workManagerClass.getDeclaredMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            return getInstanceMethod.invoke(null, context);
        } catch (Exception e) {
            Logger.error("Failed to get WorkManager instance", e);
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("Received intent " + intent);

        // goAsync lets the PendingResult outlive onReceive; each branch below either finishes it
        // or hands it over, otherwise the broadcast would stay pending.
        final PendingResult pendingResult = goAsync();

        try {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);

            // Before the first unlock, credential-protected storage is not available, so nothing
            // is attempted in Direct Boot.
            if (!userManager.isUserUnlocked()) {
                Logger.info("break by DirectBoot");
                pendingResult.finish();
                return;
            }

            // 获取 WorkManager 实例
            Object workManager = getWorkManagerInstance(context);
            if (workManager == null) {
                pendingResult.finish();
                return;
            }

            // Hand the pending result over to WorkManager, which finishes it after rescheduling
            Class<?> workManagerClass = workManager.getClass();
            Method setReschedulePendingResultMethod = workManagerClass.getDeclaredMethod("setReschedulePendingResult", PendingResult.class);
            setReschedulePendingResultMethod.setAccessible(true);
            setReschedulePendingResultMethod.invoke(workManager, pendingResult);
            Logger.info("invoke success");

        } catch (IllegalStateException e) {
            Logger.error("Cannot reschedule jobs. WorkManager needs to be initialized via a"
                    + " ContentProvider#onCreate() or an Application#onCreate().", e);
            pendingResult.finish();

        } catch (Exception e) {
            Logger.error("Failed to reschedule via JobScheduler", e);
            pendingResult.finish();
        }
    }
}
