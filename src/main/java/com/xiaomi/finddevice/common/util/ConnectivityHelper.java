/*
 * Turns Wi-Fi and mobile data on or off through system services and logs each change;
 * openWifiAndMobileNetwork enables Wi-Fi first, then mobile data.
 */
package com.xiaomi.finddevice.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.xiaomi.finddevice.adapter.TelephonyManagerAdapter;

import miui.cloud.common.XLogger;

public class ConnectivityHelper {

    public static void openWifiAndMobileNetwork(Context context){
        openWifi(context);
        openMobileNetwork(context);
    }

    public static boolean isWifiEnabled(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void openWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The boolean result of setWifiEnabled is ignored, so the log line below is written
        // whether or not the request took effect.
        wifiManager.setWifiEnabled(true);
        XLogger.log("Wifi enabled. ");
    }

    public static void closeWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        XLogger.log("Wifi disabled. ");
    }

    public static void openMobileNetwork(Context context) {
        try{
            // A NullPointerException from the adapter is logged and swallowed, and the enabled
            // message below is still logged in that case.
            TelephonyManagerAdapter.enableDataConnectivity();
        }catch (NullPointerException e){
            XLogger.log("NPE on enabling data connectivity. ");
        }
        XLogger.log("Mobile network enabled. ");
    }
}
