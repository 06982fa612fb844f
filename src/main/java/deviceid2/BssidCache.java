/*
 * Returns the Wi-Fi BSSID while limiting how often WifiInfo is queried.
 * FrequencyLimiter.canRequest on the BSSID time key chooses between a live read and the last value
 * kept in the shared multi-process MMKV store. A live read is saved and the time key marked, so
 * later calls return the cached copy until canRequest allows again.
 */
package deviceid2;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class BssidCache {
    @SuppressLint("MissingPermission")
    public synchronized static String getBssid(WifiInfo wifiInfo) {
        Log.d("SecureCompact", "getBSSID:" + FrequencyLimiter.canRequest(getBssidTimeKey()));
        String bssid = "";
        if (FrequencyLimiter.canRequest(getBssidTimeKey())) {
            try {
                // If getBSSID throws, bssid stays the empty string, which is still saved below
                // with the time key marked.
                bssid = wifiInfo.getBSSID();
            } catch (Exception ignore) {
            }
            saveBssid(bssid);
            FrequencyLimiter.saveTime(getBssidTimeKey());
        } else {
            bssid = getCachedBssid();
        }
        return bssid;
    }

    public static String getCachedBssid() {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString(getBssidDataKey(), "");
    }

    public static String getBssidDataKey() {
        return "wifi.info.bssid.data.key";
    }

    public static String getBssidTimeKey() {
        return "wifi.info.bssid.time.key";
    }

    public static void saveBssid(String fileName) {
        MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getBssidDataKey(), fileName);
    }
}
