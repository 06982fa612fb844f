/*
 * Turns the pair service on or off in response to connectivity broadcasts. onReceive routes the
 * connection-on action to initialising the shared ServerLoader and then enabling the PairService
 * component through PackageManager. The connection-off and privacy-revoke actions both release the
 * ServerLoader and then disable the component. Enabling and disabling go through one helper that
 * reads the current component state first and skips the write when it already matches.
 */
package com.xiaomi.dist.pairservice.core.setting;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.xiaomi.dist.pairservice.core.service.PairService;

import app.dist.DistLogger;

import app.pair2.ServerLoader;

public final class PairSettingReceiver extends BroadcastReceiver {
    public static final String TAG = "NotifTransSettingReceiver";
    public static final String ACTION_CONNECTION_ON = "com.milink.service.connectivity.CONNECTION_SERVICE_CHANGED_ON";
    public static final String ACTION_CONNECTION_OFF = "com.milink.service.connectivity.CONNECTION_SERVICE_CHANGED_OFF";
    public static final String ACTION_REVOKE_PRIVACY = "com.milink.service.interconnection.REVOKE_PRIVACY";
    public static final String PAIR_SERVICE_CLASS_NAME = "com.xiaomi.dist.pairservice.core.service.PairService";

    public static void disablePairService(@NonNull Context context) {
        setPairServiceEnabled(context, PairService.class, false);
    }

    public static void enablePairService(@NonNull Context context) {
        setPairServiceEnabled(context, PairService.class, true);
    }

    /**
     * Works for any component class, not just PairService. A component that has never been toggled
     * reports COMPONENT_ENABLED_STATE_DEFAULT, which equals neither target state, so the first
     * call for it always writes an explicit state.
     */
    public static void setPairServiceEnabled(@NonNull Context context, Class<?> componentClass, boolean enabled) {
        ComponentName componentName = new ComponentName(context, componentClass);
        PackageManager packageManager = context.getPackageManager();
        String className = componentClass.getName();
        int enableState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // 获得新旧状态
        int currState = packageManager.getComponentEnabledSetting(componentName);
        if (currState == enableState) {
            DistLogger.debug(TAG, className + " is already " + (enabled ? "enabled" : "disabled"));
            return;
        }
        // 设置新的状态
        packageManager.setComponentEnabledSetting(componentName, enableState, PackageManager.DONT_KILL_APP);
        DistLogger.info(TAG, className + " has been " + (enabled ? "enabled" : "disabled"));
    }

    public final void onConnectionOff(@NonNull Context context) {
        // Release comes before disabling the component, the reverse of the order used in
        // onConnectionOn.
        ServerLoader.getInstance().release(context);
        disablePairService(context);
    }

    public final void onConnectionOn(@NonNull Context context) {
        ServerLoader.getInstance().init(context);
        enablePairService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is rejected here because the string switch below would throw on null.
        if (intent == null || intent.getAction() == null) {
            DistLogger.error(TAG, "Received null intent or action");
            return;
        }
        String action = intent.getAction();
        DistLogger.info(TAG, "Received broadcast, action: " + action);
        switch (action) {
            case ACTION_CONNECTION_ON:
                onConnectionOn(context);
                break;
            case ACTION_CONNECTION_OFF:
            // Revoking privacy is handled exactly like a connection-off broadcast.
            case ACTION_REVOKE_PRIVACY:
                onConnectionOff(context);
                break;
            default:
                DistLogger.error(TAG, "Unexpected action: " + action);
                break;
        }
    }
}
