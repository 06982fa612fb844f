/*
 * Limits how often the Wi-Fi SSID is read from WifiInfo. A live read happens only when
 * FrequencyLimiter.canRequest allows for the SSID time key, and its result is written to the
 * shared multi-process MMKV store before the time key is marked.
 */
package deviceid2;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class SsidCache {
    public static String getSsidDataKey() {
        return "wifi.info.ssid.data.key";
    }

    /**
     * Returns an empty string if no SSID has been saved, for example before the first allowed
     * read.
     */
    public static String getCachedSsid() {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString(getSsidDataKey(), "");
    }

    public static String getSsidTimeKey() {
        return "wifi.info.ssid.time.key";
    }

    @SuppressLint("MissingPermission")
    public synchronized static String getSsid(WifiInfo wifiInfo) {
        Log.d("SecureCompact", "getSSID:" + FrequencyLimiter.canRequest(getSsidTimeKey()));
        String ssid = "";
        if (FrequencyLimiter.canRequest(getSsidTimeKey())) {
            try {
                ssid = wifiInfo.getSSID();
            } catch (Exception ignore) {
            }
            saveSsid(ssid);
            FrequencyLimiter.saveTime(getSsidTimeKey());
        } else {
            ssid = getCachedSsid();
        }
        return ssid;
    }

    public static void saveSsid(String fileName) {
        MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getSsidDataKey(), fileName);
    }
}
