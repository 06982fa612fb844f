/*
 * Looks up the NetworkInterface for an address and keeps the result in memory, refreshing it once
 * the FrequencyLimiter window passes. Unlike the string caches, calls inside the window return the
 * last interface instead of an empty value.
 */
package deviceid2;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class NetworkInterfaceCache {
    public static NetworkInterface cachedInterface;

    public static synchronized NetworkInterface getNetworkInterface(InetAddress inetAddress) {
        Log.d("SecureCompact", "getByInetAddress:" + FrequencyLimiter.canRequest(getNetworkInterfaceTimeKey()));
        // The null check forces a lookup in each new process, and after any lookup that returned
        // null, even inside the window.
        if (FrequencyLimiter.canRequest(getNetworkInterfaceTimeKey()) || cachedInterface == null) {
            NetworkInterface wifiNetworkInterface;
            try {
                wifiNetworkInterface = NetworkInterface.getByInetAddress(inetAddress);
                cachedInterface = wifiNetworkInterface;
                // The time is saved only when getByInetAddress did not throw, so after an
                // exception the next call tries again.
                FrequencyLimiter.saveTime(getNetworkInterfaceTimeKey());
            } catch (Exception ignore) { }
        }
        return cachedInterface;
    }

    public static String getNetworkInterfaceTimeKey() {
        return "network.interface.time.key";
    }
}
