/*
 * Stores the screen-off and screen-on times, taken from TimeUtils.currentServerTime, in app
 * preferences when one of the two custom actions arrives. The sending package must have a matching
 * signature. On screen-on it also asks LostNotifyBusiness to start its check mission if needed.
 * Broadcasts from an unknown or differently signed sender are logged and ignored before the action
 * is read.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;

import app.bluetooth.AppPrefs;
import app.device.common.TimeUtils;
import app.proxy.Logger;


/**
 * 广播接受：屏幕亮屏/熄屏
 */
public class ScreenReceiver extends OwnerUserBroadcastReceiver {

    public String screenOffAction = "com.xiaomi.finddevice.SCREEN_OFF";

    public String screenOnAction = "com.xiaomi.finddevice.SCREEN_ON";


    @Override
    public void handleReceive(Context context, Intent intent) {

        if (!isSenderSameSignature(context, intent)) {
            return;
        }
        String action = intent.getAction();
        // An empty action, or one matching neither field, falls through both branches with no
        // effect.
        if (!TextUtils.isEmpty(action) && action.equals(screenOffAction)) {
            // 息屏广播
            AppPrefs.setScreenOffTime(context.getApplicationContext(), TimeUtils.currentServerTime());
        } else if (!TextUtils.isEmpty(action) && action.equals(screenOnAction)) {
            // 亮屏广播
            AppPrefs.setScreenOnTime(context.getApplicationContext(), TimeUtils.currentServerTime());
            LostNotifyBusiness.getInstance().startCheckMissionAtScreenOnIfNeed();
        }
    }

    /**
     * 判断调用端所在应用是否与本应用有相同签名
     *
     * @param context
     * @return true：调用者与当前应用的签名匹配，false：调用者与当前应用的签名不匹配
     */
    public boolean isCallerSameSignature(Context context) {
        // Tests the packages mapped to the Binder calling UID against this app's signature.
        int uid = Binder.getCallingUid();
        PackageManager pm = context.getPackageManager();

        // A shared UID can map to several packages; the first one whose signature matches returns
        // true.
        for (String packageName : pm.getPackagesForUid(uid)) {
            if (pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        }
        Logger.w("not same signature!");
        return false;
    }

    private boolean isSenderSameSignature(Context context, Intent intent) {
        // A null or empty sender package counts as a mismatch, so the broadcast is rejected.
        String sender = getSentFromPackage();
        if (!TextUtils.isEmpty(sender)
                && context.getPackageManager().checkSignatures(context.getPackageName(), sender)
                == PackageManager.SIGNATURE_MATCH) {
            return true;
        }
        Logger.w("not same signature!");
        return false;
    }
}
