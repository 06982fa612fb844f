// Stand-in for BaseWifiSettingUtils of the smart-home SDK's Wi-Fi infrastructure (outside code): the
// security, channel and band codes of a scanned network as the SDK sends them to a device. Those
// codes are the SDK's and not known here: plain stand-in answering 0 (for the channel: none, so
// callers that need a valid channel skip the network). Leaving a device's access point is the SDK's
// and does nothing here.
package com.xiaomi.smarthome.infrastruction.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.xiaomi.smarthome.domain.process.BaseConfigProcess;

public final class BaseWifiSettingUtils {
    private BaseWifiSettingUtils() {
    }

    public static int getSecurity(String capabilities) {
        return 0;
    }

    public static int getChannelByFrequency(int frequency) {
        return 0;
    }

    public static int getBandByFrequency(int frequency) {
        return 0;
    }

    public static void disconnectAp(ConnectivityManager connectivityManager, WifiManager wifiManager, String ssid,
                                    BaseConfigProcess.ApNetworkCallback apNetworkCallback) {
    }

    /** Whether the app targets API level 29 or later. */
    public static boolean isTargetSDKVersionAfter29(Context context) {
        return context != null && context.getApplicationInfo().targetSdkVersion >= 29;
    }
}
