/*
 * Static helpers that switch Wi-Fi on or off through the platform WifiManager and turn mobile data
 * on through TelephonyManagerAdapter, logging each change.
 */
package app.device.common;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.xiaomi.finddevice.adapter.TelephonyManagerAdapter;

import app.proxy.Logger;

public class ConnectivityToggle {
    public static void disableWifi(Context context) {
        ((WifiManager) context.getSystemService("wifi")).setWifiEnabled(false);
        Logger.log("Wifi disabled. ");
    }

    public static boolean isWifiEnabled2(Context context) {
        return ((WifiManager) context.getSystemService("wifi")).isWifiEnabled();
    }

    public static void enableMobileData(Context context) {
        // A NullPointerException from the adapter is logged and not rethrown, and the final log
        // line runs either way.
        try {
            TelephonyManagerAdapter.enableDataConnectivity();
        } catch (NullPointerException e) {
            Logger.log("NPE on enabling data connectivity. ");
        }
        Logger.log("Mobile network enabled. ");
    }

    public static void enableWifi(Context context) {
        ((WifiManager) context.getSystemService("wifi")).setWifiEnabled(true);
        Logger.log("Wifi enabled. ");
    }

    /**
     * Wi-Fi is enabled first, then mobile data; neither step reports failure to the caller.
     */
    public static void enableWifiAndMobileData(Context context) {
        enableWifi(context);
        enableMobileData(context);
    }
}
