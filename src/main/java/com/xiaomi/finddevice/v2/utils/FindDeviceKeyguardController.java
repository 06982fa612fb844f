package com.xiaomi.finddevice.v2.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.finddevice.common.util.ForegroundService;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardControlReceiver;

/**
 * Sends requests to the lost-mode keyguard. They go to FindDeviceKeyguardControlReceiver (a
 * foreground service), which hands them to the keyguard manager in the owner's process.
 */
public class FindDeviceKeyguardController {
    private static final String ACTION_UNLOCK = "miui.cloud.finddevice.keyguard.UNLOCK";
    // The receiver matches this spelling ("keygurad").
    private static final String ACTION_NOTIFY = "miui.cloud.finddevice.keygurad.NOTIFY";
    private static final String EXTRA_NOTIFY_CODE = "key_notify_code";
    private static final String EXTRA_NOTIFY_EXTRA = "key_notify_extra";

    /**
     * Removes the keyguard; called once the server has accepted the unlock.
     */
    public static void unlock(Context context) {
        Intent intent = new Intent(context, FindDeviceKeyguardControlReceiver.class);
        intent.setAction(ACTION_UNLOCK);
        ForegroundService.startSilently(context, intent);
    }

    /**
     * Passes code and extra on to the keyguard pages (code 2: a new owner message, as JSON text
     * under "notify_extra_key_update_message_content").
     */
    public static void notify(Context context, int code, Bundle extra) {
        Intent intent = new Intent(context, FindDeviceKeyguardControlReceiver.class);
        intent.setAction(ACTION_NOTIFY);
        intent.putExtra(EXTRA_NOTIFY_CODE, code);
        intent.putExtra(EXTRA_NOTIFY_EXTRA, extra);
        ForegroundService.startSilently(context, intent);
    }
}
