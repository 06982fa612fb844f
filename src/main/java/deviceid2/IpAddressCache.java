/*
 * Returns the Wi-Fi IPv4 address as the int from WifiInfo.getIpAddress. It reads the value live
 * only when FrequencyLimiter.canRequest allows for its time key, and otherwise returns the int
 * kept in the shared multi-process MMKV store.
 */
package deviceid2;

import android.net.wifi.WifiInfo;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class IpAddressCache {
    public static String getIpAddressDataKey() {
        return "wifi.info.ip.address.data.key";
    }

    public static String getIpAddressTimeKey() {
        return "wifi.info.ip.address.time.key";
    }

    /**
     * Yields 0 when nothing has been saved yet, which is the same value getIpAddress reports after
     * a failed live read.
     */
    public static int getCachedIpAddress() {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeInt(getIpAddressDataKey(), 0);
    }

    /**
     * Inside the rate window the stored value from getCachedIpAddress is returned.
     */
    public synchronized static int getIpAddress(WifiInfo wifiInfo) {
        Log.d("SecureCompact", "getIpAddress:" + FrequencyLimiter.canRequest(getIpAddressTimeKey()));
        int ipAddress = 0;
        if (FrequencyLimiter.canRequest(getIpAddressTimeKey())) {
            try {
                // On an exception ipAddress stays 0, and that 0 is saved with the time key marked,
                // so cached reads return 0 until the next allowed request.
                ipAddress = wifiInfo.getIpAddress();
            } catch (Exception ignore) {
            }
            saveIpAddress(ipAddress);
            FrequencyLimiter.saveTime(getIpAddressTimeKey());
        } else {
            ipAddress = getCachedIpAddress();
        }
        return ipAddress;
    }

    public static void saveIpAddress(int fileName) {
        MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getIpAddressDataKey(), fileName);
    }
}
