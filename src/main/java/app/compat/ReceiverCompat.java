/*
 * Registers a broadcast receiver in a way that works on every API level, passing an export flag
 * only when the platform version is 33 or higher.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ReceiverCompat {

    public static final int TIRAMISU_API_LEVEL = 33;
    /**
     * These values go in the flags argument of the three-argument registerReceiver, and the
     * exported choice selects one of them.
     */
    public static final int RECEIVER_EXPORTED = 0x2;
    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    // From API 33 on the receiver's export state has to be given explicitly.
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, boolean exported) {
        if (Build.VERSION.SDK_INT >= TIRAMISU_API_LEVEL) {
            context.registerReceiver(receiver, intentFilter, exported ? RECEIVER_EXPORTED : RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 no flag is passed, so the exported argument has no effect.
            context.registerReceiver(receiver, intentFilter);
        }
    }
}
