/*
 * Takes a one-off battery snapshot from the sticky battery-changed broadcast and packs it into a
 * BatteryInfo with a percentage, a charging flag and a boot-relative timestamp.
 */
package app.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.xiaomi.finddevice.protocol.BatteryInfo;

public class BatteryReader {

    public static BatteryInfo readBatteryInfo(Context ctx) {
        IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers no listener; the call only returns the last sticky intent, or
        // null.
        Intent intent = ctx.registerReceiver(null, f);

        int level = 0;
        boolean isCharging = false;

        if (intent != null) {
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Integer percent, for example 45 of scale 50 gives 90; a zero scale yields 0 instead
            // of dividing by zero.
            level = scale != 0 ? (rawLevel * 100 / scale) : 0;

            int status = intent.getIntExtra(
                    BatteryManager.EXTRA_STATUS, -1);

            // A full battery also counts as charging.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }

        long timestamp = SystemClock.elapsedRealtime();
        return new BatteryInfo(level, isCharging, timestamp);
    }
}
