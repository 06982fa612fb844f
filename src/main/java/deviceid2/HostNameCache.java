/*
 * Caches the host name of an InetAddress in the shared MMKV store, looking it up only when
 * FrequencyLimiter.canRequest allows for the host-name time key and otherwise returning the saved
 * value. It extends FrequencyLimiter, which is why FREQUENCY_DATA_STORE is used unqualified here.
 */
package deviceid2;

import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.net.InetAddress;

public class HostNameCache extends FrequencyLimiter {
    public static String getHostNameDataKey() {
        return "host.name.data.key";
    }

    public static String getCachedHostName() {
        return MMKV
                .mmkvWithID(FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString(getHostNameDataKey(), "");
    }

    public static String getHostNameTimeKey() {
        return "host.name.time.key";
    }

    /**
     * Inside the rate window the last fetched name from getCachedHostName is returned.
     */
    public synchronized static String getHostName(InetAddress inetAddress) {
        Log.d("SecureCompact", "getHostName:" + FrequencyLimiter.canRequest(getHostNameTimeKey()));
        String hostName = "";
        if (FrequencyLimiter.canRequest(getHostNameTimeKey())) {
            // Nothing catches a failure from this lookup, so any exception propagates before the
            // name is saved or the time key is marked.
            hostName = inetAddress.getHostName();
            saveHostName(hostName);
            FrequencyLimiter.saveTime(getHostNameTimeKey());
        } else {
            hostName = getCachedHostName();
        }
        return hostName;
    }

    public static void saveHostName(String fileName) {
        MMKV
                .mmkvWithID(FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getHostNameDataKey(), fileName);
    }

}
