/*
 * Sends find-device status events (enable and disable outcomes, a server error, storage
 * corruption, time correction and a telephony fault) as intents addressed to the
 * com.xiaomi.finddevice package. Each method follows the same pattern: it creates a new Intent
 * with a fixed action and sets the package so only that app can resolve it. It may add one text
 * extra, then hands the intent to ForegroundService.startSilently with the caller's context. The
 * methods share no state and can be called in any order.
 */
package com.xiaomi.finddevice.v2.utils;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.common.util.ForegroundService;

public class FindDeviceNotification {

    // 开启动作
    public static void notifyUserOpenSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.OPEN_SUCCESS");
        // Setting the package keeps the intent from resolving to components in any other app that
        // declares the same action.
        intent.setPackage("com.xiaomi.finddevice");
        ForegroundService.startSilently(context, intent);
    }
    public static void notifyUserOpenFailure(Context context, String cause) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.OPEN_FAILURE");
        intent.setPackage("com.xiaomi.finddevice");
        // The failure reason travels under the extra key "cause"; a null cause is still put and
        // simply arrives as a null extra.
        intent.putExtra("cause", cause);
        ForegroundService.startSilently(context, intent);
    }

    // 关闭动作
    public static void notifyUserCloseSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.CLOSE_SUCCESS");
        intent.setPackage("com.xiaomi.finddevice");
        ForegroundService.startSilently(context, intent);
    }
    public static void notifyUserCloseFailure(Context context, String cause) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.CLOSE_FAILURE");
        intent.setPackage("com.xiaomi.finddevice");
        intent.putExtra("cause", cause);
        ForegroundService.startSilently(context, intent);
    }

    // 服务器错误
    public static void notifyUserServerCustomError(Context context, String cause) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.SERVER_CUSTOM_ERROR");
        intent.setPackage("com.xiaomi.finddevice");
        intent.putExtra("cause", cause);
        ForegroundService.startSilently(context, intent);
    }

    // 存储损坏
    public static void notifyStorageCorrupted(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.STORAGE_CORRUPTED");
        intent.setPackage("com.xiaomi.finddevice");
        ForegroundService.startSilently(context, intent);
    }

    // 时间校正
    public static void notifyUserTimeCorrectionSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.TIME_CORRECTION_SUCCESS");
        intent.setPackage("com.xiaomi.finddevice");
        ForegroundService.startSilently(context, intent);
    }

    // 通话错误
    public static void notifyUserTelephonyFault(Context context, String cause) {
        Intent intent = new Intent();
        intent.setAction("miui.cloud.finddevice.notification.TELEPHONY_FAULT");
        intent.setPackage("com.xiaomi.finddevice");
        // Unlike the other methods that carry text, this one stores it under "detail", so a
        // receiver must read "detail" here rather than "cause".
        intent.putExtra("detail", cause);
        ForegroundService.startSilently(context, intent);
    }
}
