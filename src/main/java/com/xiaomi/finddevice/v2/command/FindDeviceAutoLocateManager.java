/*
 * Turns power-button presses and low-battery events into local locate commands posted to
 * CommandService, each gated by its own enabled setting. Both triggers share one static timestamp,
 * so an accepted locate of either kind blocks the other kind for a minute.
 */
package com.xiaomi.finddevice.v2.command;

import android.content.Context;
import android.os.SystemClock;

import brivator.compat.v18.finddevice.FindDeviceLocateManagerCompat;

import miui.cloud.common.XLogger;

/**
 * Handles automatic locate.
 */
public class FindDeviceAutoLocateManager {

    /**
     * Elapsed-realtime millis of the last accepted locate. It starts at 0 and is shared by both
     * triggers.
     */
    private static long lastLocateTime;

    /**
     * on short press power button.
     * 
     * @param ctx
     */
    public static void onTriggerLocate(Context ctx) {
        if (!FindDeviceLocateManagerCompat.isPowerPressLocateEnabled(ctx)) {
            XLogger.log("Power press locate disable, ignore. ");
            return;
        }

        if (checkTimeRestriction()) {
            CommandService.postCommandWithinProcess(ctx, "local", "power_press_locate");
        }
    }

    /**
     * on battery low
     * 
     * @param ctx
     * @return succeed or not
     */
    public static boolean onLowBatteryLocate(Context ctx) {
        if (!FindDeviceLocateManagerCompat.isLowBatteryLocateEnabled(ctx)) {
            XLogger.log("Low battery locate disable, ignore. ");
            return false;
        }

        if (checkTimeRestriction()) {
            CommandService.postCommandWithinProcess(ctx, "local", "low_battery_locate");
            return true;
        }

        return false;
    }

    /**
     * check time elapsed is greater than 1 min
     */
    private static boolean checkTimeRestriction() {
        // Example: with the last accept at 100000 ms, a call at 150000 gives 50000 < 60000 and is
        // rejected without updating the time, while a call at 161000 passes and is recorded.
        // Because the field starts at 0, calls within the first 60000 ms after boot are rejected
        // too.
        if (SystemClock.elapsedRealtime() - lastLocateTime < 1000 * 60) {
            XLogger.log("Not enough time since last locate, ignore. ");
            return false;
        }
        lastLocateTime = SystemClock.elapsedRealtime();
        return true;
    }


}
