/*
 * Forwards network success and failure statistics as broadcasts to a fixed cloud-service package.
 * NetEventCallback receives the events and hands each one to the matching static sender, which
 * uses the context stored by setAppContext. That setter must run before any event arrives, since
 * appContext is used without a null check. Both senders use the same action and extra key, so the
 * two kinds differ only in the type of the object sent.
 */
package brivator.stat;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.xiaomi.micloudsdk.stat.IMiCloudNetEventStatCallback;
import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

import app.proxy.Logger;

/**
 * Forwards BrivaTor SDK network statistics as broadcasts to the cloud service package.
 */
public class NetStatSender {

    public static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void sendNetFailedStat(NetFailedStatParam statParam) {
        // Until the user unlocks the device after boot, isUserUnlocked is false and the stat is
        // dropped after logging, not queued.
        if (!((UserManager) appContext.getSystemService(Context.USER_SERVICE)).isUserUnlocked()) {
            Logger.logMessage("User not unlocked yet. ");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage("com.miui.cloudservice");
        intent.setAction("com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM");
        intent.putExtra("net_stat_param", statParam);
        appContext.sendBroadcast(intent);
    }

    public static void sendNetSuccessStat(NetSuccessStatParam statParam) {
        if (!((UserManager) appContext.getSystemService(Context.USER_SERVICE)).isUserUnlocked()) {
            Logger.logMessage("User not unlocked yet. ");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage("com.miui.cloudservice");
        intent.setAction("com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM");
        intent.putExtra("net_stat_param", statParam);
        appContext.sendBroadcast(intent);
    }

    public static class NetEventCallback implements IMiCloudNetEventStatCallback {

        @Override
        public void onAddNetFailedEvent(NetFailedStatParam statParam) {
            NetStatSender.sendNetFailedStat(statParam);
        }

        @Override
        public void onAddNetSuccessEvent(NetSuccessStatParam statParam) {
            NetStatSender.sendNetSuccessStat(statParam);
        }
    }
}
