/*
 * Forwards network success and failure statistics to another app package as broadcasts. init
 * stores the context that every other method uses, so it must run before any record call. The
 * nested callback class hands the SDK's net-event callbacks to the two record methods.
 */
package com.xiaomi.finddevice.v2.stat;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.xiaomi.micloudsdk.stat.IMiCloudNetEventStatCallback;
import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

import miui.cloud.common.XLogger;

public class StatHelper {
    /**
     * Shared by all static methods and set only by init; the record methods dereference it without
     * a null check.
     */
    private static Context mAppCtx;

    public static void init(Context ctx) {
        mAppCtx = ctx;
    }

    public static void recordNetSuccessEvent(NetSuccessStatParam param) {
        // Events reported before the user unlocks are logged and dropped, not queued for later.
        if (!UserManager.get(mAppCtx).isUserUnlocked()) {
            XLogger.log("User not unlocked yet. ");
            return;
        }

        Intent intent = new Intent();
        intent.setPackage("com.miui.cloudservice");
        intent.setAction("com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM");
        // Success and failure events use the same action and extra key, so the receiver must tell
        // them apart by the parameter's type.
        intent.putExtra("net_stat_param", param);
        mAppCtx.sendBroadcast(intent);
    }

    public static void recordNetFailedEvent(NetFailedStatParam param) {
        if (!UserManager.get(mAppCtx).isUserUnlocked()) {
            XLogger.log("User not unlocked yet. ");
            return;
        }

        Intent intent = new Intent();
        intent.setPackage("com.miui.cloudservice");
        intent.setAction("com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM");
        intent.putExtra("net_stat_param", param);
        mAppCtx.sendBroadcast(intent);
    }

    /**
     * Instances can be registered as the SDK's net-event callback so SDK traffic is reported
     * through StatHelper.
     */
    public static class NetEventStatCallbackImpl implements IMiCloudNetEventStatCallback {
        @Override
        public void onAddNetSuccessEvent(NetSuccessStatParam param) {
            recordNetSuccessEvent(param);
        }

        @Override
        public void onAddNetFailedEvent(NetFailedStatParam param) {
            recordNetFailedEvent(param);
        }
    }
}
