/*
 * Rate-limits the local locate commands started by low battery or by power-key presses. Each
 * trigger first checks its own enable setting, then the shared canLocate gate, and only then posts
 * a command through CommandService within the process. Both triggers share one static timestamp,
 * so a locate from either blocks both for the interval.
 */
package com.xiaomi.finddevice.v2.command;

import android.content.Context;
import android.os.SystemClock;

import brivator.compat.v18.finddevice.FindDeviceLocateManagerCompat;

import app.proxy.Logger;

public class LocateTrigger {
    /**
     * Starts one interval in the past so the first check passes: at elapsedRealtime 0, 0 -
     * (-60000) = 60000, which is not below 60000.
     */
    public static long lastLocateTime = -LocateTrigger.LOCATE_INTERVAL_MS;
    public static final long LOCATE_INTERVAL_MS = 60 * 1000;

    // Allows at most one local locate per interval
    public static boolean canLocate() {
        // Uses time since boot, so wall-clock changes don't affect the gap; e.g. last 100000, now
        // 130000 gives 30000 < 60000, refused.
        if (SystemClock.elapsedRealtime() - lastLocateTime < LOCATE_INTERVAL_MS) {
            Logger.info("Not enough time since last locate, ignore. ");
            return false;
        }
        // A true result takes the slot, so call this only right before posting.
        lastLocateTime = SystemClock.elapsedRealtime();
        return true;
    }

    public static boolean tryLowBatteryLocate(Context ctx) {
        // The enable check comes first so a disabled trigger never uses up the shared slot.
        if (!FindDeviceLocateManagerCompat.isLowBatteryLocateEnabled(ctx)) {
            Logger.info("Low battery locate disable, ignore. ");
            return false;
        }
        if (canLocate()) {
            CommandService.postCommandWithinProcess(
                    ctx,
                    "local",
                    "low_battery_locate"
            );
            return true;
        }
        return false;
    }

    public static void tryPowerPressLocate(Context ctx) {
        if (!FindDeviceLocateManagerCompat.isPowerPressLocateEnabled(ctx)) {
            Logger.info("Power press locate disable, ignore. ");
            return;
        }
        if (canLocate()) {
            CommandService.postCommandWithinProcess(
                    ctx,
                    "local",
                    "power_press_locate"
            );
        }
    }
}
