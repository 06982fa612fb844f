/*
 * Finds the frequency of the connected Wi-Fi network by matching its quote-stripped SSID against
 * the latest scan results, and treats frequencies above 4900 MHz as 5 GHz. isCurrentWifi5G builds
 * on currentWifiFrequency, which relies on getConnectionInfo to handle a null manager.
 */
package com.smarthome.connect.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.List;

import annotations.Logger;

@Keep
@Logger
public class WifiUtils {
    public static boolean isCurrentWifi5G(Context ctx) {
        // An unmatched or unknown network gives 0 and so false; 5180 gives true and 2412 gives
        // false.
        return 4900 < currentWifiFrequency(ctx);
    }

    public static int currentWifiFrequency(Context ctx) {
        WifiManager wfm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = getConnectionInfo(wfm);

        // A length of 1 or less cannot hold surrounding quotes, so the lookup is skipped.
        if (info == null || TextUtils.isEmpty(info.getSSID()) || info.getSSID().length() <= 1) {
            return 0;
        }
        // strip the surrounding quotes of the reported SSID
        String ssid = info.getSSID().substring(1, info.getSSID().length() - 1);
        List<ScanResult> list = wfm.getScanResults();
        for (ScanResult s : list) {
            // The first scan entry with this SSID decides the result, even when several access
            // points share the name.
            if (s.SSID.equals(ssid)) {
                return s.frequency;
            }
        }
        return 0;
    }

    public static String getCurrentSSID(String ssid) {
        // For example, "\"Home\"" becomes "Home".
        return TextUtils.isEmpty(ssid) ? "" : ssid.substring(1, ssid.length() - 1);
    }

    public static WifiInfo getConnectionInfo(WifiManager wfm) {
        if (wfm == null) {
            return null;
        }
        return wfm.getConnectionInfo();
    }
}
