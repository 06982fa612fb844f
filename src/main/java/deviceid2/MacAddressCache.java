/*
 * Returns the Wi-Fi MAC address while limiting live reads. When FrequencyLimiter.canRequest
 * permits for the MAC time key, WifiInfo is queried, the result is stored in the shared MMKV
 * store, and the time key is marked. Otherwise the stored string is returned, or an empty string
 * if none was stored.
 */
package deviceid2;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class MacAddressCache {
    public static String getMacAddressDataKey() {
        return "wifi.info.mac.address.data.key";
    }

    public static String getMacAddressTimeKey() {
        return "wifi.info.mac.address.time.key";
    }

    public static String getCachedMacAddress() {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString(getMacAddressDataKey(), "");
    }

    @SuppressLint("MissingPermission")
    public synchronized static String getMacAddress(WifiInfo wifiInfo) {
        Log.d("SecureCompact", "getMacAddress:" + FrequencyLimiter.canRequest(getMacAddressTimeKey()));
        String macAddress = "";
        if (FrequencyLimiter.canRequest(getMacAddressTimeKey())) {
            try {
                // Any exception is swallowed, so an empty string is what gets saved and returned
                // until canRequest allows again.
                macAddress = wifiInfo.getMacAddress();
            } catch (Exception ignore) {
            }
            saveMacAddress(macAddress);
            FrequencyLimiter.saveTime(getMacAddressTimeKey());
        } else {
            macAddress = getCachedMacAddress();
        }
        return macAddress;
    }

    public static void saveMacAddress(String fileName) {
        MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getMacAddressDataKey(), fileName);
    }
}
