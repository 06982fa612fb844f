package miui.cloud.finddevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Sends the lost-mode keyguard commands to FindDeviceKeyguardControlReceiver (a service). Unlock
 * only removes the keyguard: callers change the server-side status to unlocked first.
 */
public class FindDeviceKeyguardController {
    private static final String RECEIVER_CLASS =
            "com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardControlReceiver";
    private static final String ACTION_UNLOCK = "miui.cloud.finddevice.keyguard.UNLOCK";
    // The receiver matches this spelling.
    private static final String ACTION_NOTIFY = "miui.cloud.finddevice.keygurad.NOTIFY";
    private static final String KEY_NOTIFY_CODE = "key_notify_code";
    private static final String KEY_NOTIFY_EXTRA = "key_notify_extra";

    public static void unlock(Context context) {
        send(context, new Intent(ACTION_UNLOCK));
    }

    /**
     * Forwards a notify code and its extra to the keyguard page on show (code 2: the lock message
     * was updated).
     */
    public static void notify(Context context, int code, Bundle extra) {
        Intent intent = new Intent(ACTION_NOTIFY);
        intent.putExtra(KEY_NOTIFY_CODE, code);
        intent.putExtra(KEY_NOTIFY_EXTRA, extra);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(), RECEIVER_CLASS));
        // The receiver enters the foreground as soon as it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
