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
    private static final String ACTION_LOCK = "miui.cloud.finddevice.keyguard.LOCK";
    private static final String ACTION_UNLOCK = "miui.cloud.finddevice.keyguard.UNLOCK";
    // The receiver matches this spelling ("keygurad").
    private static final String ACTION_NOTIFY = "miui.cloud.finddevice.keygurad.NOTIFY";
    private static final String EXTRA_NOTIFY_CODE = "key_notify_code";
    private static final String EXTRA_NOTIFY_EXTRA = "key_notify_extra";

    /**
     * Shows the lost-mode keyguard, or updates the data of the one shown: the owner's user id,
     * display id, email and phone, read by the keyguard pages.
     */
    public static void lock(Context context, String userId, String displayId, String email, String phone) {
        Intent intent = new Intent(context, FindDeviceKeyguardControlReceiver.class);
        intent.setAction(ACTION_LOCK);
        intent.putExtra("key_user_id", userId);
        intent.putExtra("key_display_id", displayId);
        intent.putExtra("key_email", email);
        intent.putExtra("key_phone", phone);
        ForegroundService.startSilently(context, intent);
    }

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
