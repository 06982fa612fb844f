/*
 * Keeps a set of Settings.Global flags for offline finding in line with the account state, the
 * find-device switch, the user's offline-find choice and cloud-control values. updateFcsnConfig
 * derives the receive flag and the two send flags (no network, power off). setOfflineFindEnabled
 * writes the user's choice and then calls updateFcsnConfig so the flags follow it. The other
 * methods read these settings, plus BLE support values, to decide whether the offline-find option
 * is shown and whether power-off finding is supported. The synchronized methods share the class
 * lock, so updateFcsnConfig runs under it when reached through setOfflineFindEnabled.
 */
package com.xiaomi.finddevice.v2.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;

import miui.accounts.ExtraAccountManager;

public class GlobalFcsnSettings {

    //刷新fcsn有关的global值
    public static void updateFcsnConfig(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        // Without a Xiaomi account, or with find device closed, the else branch sets every flag to
        // 0, including the user's offline-find setting itself.
        if (xiaomiAccount != null && FindDeviceStatusManagerInternal.get(context).isOpen()) {
            //receive（云控未配置时默认开启）
            String fcsnAssistEnable = CloudControlConfig.get(context, "fcsnAssistEnable");
            // Receiving stays on unless cloud control holds a non-empty value other than "true" in
            // any case: null or "" gives 1, "TRUE" gives 1, "false" gives 0.
            boolean isFcsnDisabled = TextUtils.isEmpty(fcsnAssistEnable) ? false : (!"true".equalsIgnoreCase(fcsnAssistEnable));
            int receiveParam = isFcsnDisabled ? 0 : 1;
            Settings.Global.putInt(resolver, "need_receive_offline_find_broadcast", receiveParam);

            //offlinefind
            boolean isOfflineEnable = getOfflineFindEnabled(context);
            if (isOfflineEnable) {
                //send
                boolean isPowerOffDisabled = false;
                try {
                    // Boolean.parseBoolean returns true only for "true" ignoring case and false
                    // for null, so an unset value leaves power-off sending on.
                    String powerOffAdvDisable = CloudControlConfig.get(context, "powerOffAdvDisable");
                    //boolean 解析属于安全操作
                    isPowerOffDisabled = Boolean.parseBoolean(powerOffAdvDisable);
                } catch (Exception e) {
                }

                // When offline find is enabled, no-network sending is always 1; only the power-off
                // flag is gated by cloud control.
                int sendParamNoNetwork = 1;
                int sendParamPowerOff = isPowerOffDisabled ? 0 : 1;
                Settings.Global.putInt(resolver, "need_send_offline_find_broadcast_no_network", sendParamNoNetwork);
                Settings.Global.putInt(resolver, "need_send_offline_find_broadcast_power_off", sendParamPowerOff);
            } else {
                //send
                int sendParamNoNetwork = 0;
                int sendParamPowerOff = 0;
                Settings.Global.putInt(resolver, "need_send_offline_find_broadcast_no_network", sendParamNoNetwork);
                Settings.Global.putInt(resolver, "need_send_offline_find_broadcast_power_off", sendParamPowerOff);
            }
        } else {
            //offlinefind
            Settings.Global.putInt(resolver, "finddevice_offlinefind_enabled", 0);

            //send
            int sendParamNoNetwork = 0;
            int sendParamPowerOff = 0;
            Settings.Global.putInt(resolver, "need_send_offline_find_broadcast_no_network", sendParamNoNetwork);
            Settings.Global.putInt(resolver, "need_send_offline_find_broadcast_power_off", sendParamPowerOff);

            //receive
            Settings.Global.putInt(resolver, "need_receive_offline_find_broadcast", 0);
        }
    }

    private static int getBleVersionSupportOfflineFind(Context context) {
        int version = Settings.Global.getInt(context.getContentResolver(), "OFFLINE_FIND_NO_NETWORK_SUPPORT_VERSION", -1);
        return version;
    }

    private static int getBleConfigIsSupportOfflineFind(Context context) {
        //1 支持、-1 未知、其它不支持
        int isSupport = Settings.Global.getInt(context.getContentResolver(), "OFFLINE_FIND_NO_NETWORK_BROADCAST", -1);
        return isSupport;
    }

    public static boolean getBleIsSupportOfflineFind(Context context) {
        int bleVersion = getBleVersionSupportOfflineFind(context);
        int bleConfig = getBleConfigIsSupportOfflineFind(context);
        // The version must be exactly 1, and the config passes when it is 1 or unset (the -1
        // default). For example, version 1 with config 0 gives false, and version 1 with no config
        // gives true.
        return bleVersion == 1 && (bleConfig == 1 || bleConfig == -1);
    }

    /**
     * 设置离线找回是否展示
     *
     * 是否展示有两个控制，一是本地（设置），一个是云控
     * 1、设置是否显示离线查找
     * 1.1 则判断版本是否支持
     * 1.2 不支持：不展示离线查找；支持、未知，继续
     * 2.1打开开关看是否显示
     * 2.2打开，显示；关闭，继续
     * 3.1读取云控的离线查找是否显示
     * 3.2显示，显示；不显示，不显示。
     */
    public static synchronized boolean getNeedShowOfflineFind(Context context) {
        if (!getBleIsSupportOfflineFind(context)) {
            return false;
        }

        if (getOfflineFindEnabled(context)) {
            return true;
        }

        String fcsnHiddenCc = CloudControlConfig.get(context, "fcsnHidden");
        // An absent cloud value counts as hidden, so the option shows here only when fcsnHidden is
        // non-empty and not "true", for example "false".
        boolean fcsnHidden = TextUtils.isEmpty(fcsnHiddenCc) ? true : "true".equalsIgnoreCase(CloudControlConfig.get(context, "fcsnHidden"));

        return !fcsnHidden;
    }

    //修改离线查找是否开启
    public static synchronized void setOfflineFindEnabled(Context context, boolean isOfflineEnable) {
        // Written first because updateFcsnConfig reads it back through getOfflineFindEnabled. With
        // no account, or with find device closed, updateFcsnConfig then overwrites it with 0, so
        // enabling does not stick in that state.
        MiuiSettings.Global.putBoolean(context.getContentResolver(), "finddevice_offlinefind_enabled", isOfflineEnable);
        updateFcsnConfig(context);
    }

    //获取离线查找是否开启
    public static synchronized boolean getOfflineFindEnabled(Context context) {
        return MiuiSettings.Global.getBoolean(context.getContentResolver(), "finddevice_offlinefind_enabled");
    }

    //获取是否支持关机查找（云控未禁用且系统支持关机广播）
    public static synchronized boolean getSupportPowerOffFind(Context context) {
        boolean isVersionDisable = false;
        try {
            String powerOffAdvDisable = CloudControlConfig.get(context, "powerOffAdvDisable");
            //boolean 解析属于安全操作
            isVersionDisable = Boolean.parseBoolean(powerOffAdvDisable);
        } catch (Exception e) {
        }
        boolean isSettingNameEnable = MiuiSettings.Global.getBoolean(context.getContentResolver(), "support_poweroff_broadcast");
        // Both must hold: powerOffAdvDisable must not parse as true, and the system setting
        // support_poweroff_broadcast must be true.
        return !isVersionDisable && isSettingNameEnable;
    }
}
