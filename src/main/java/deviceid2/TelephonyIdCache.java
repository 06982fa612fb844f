/*
 * Keeps a device-id string in the shared frequency store, guarded by a FrequencyLimiter window.
 * Unlike the Wi-Fi readers, calls inside the window return the stored value rather than "".
 */
package deviceid2;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class TelephonyIdCache {

    public static String getDeviceIdDataKey() {
        return "telephony.device.id.data.key";
    }

    public static String getCachedDeviceId() {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString(getDeviceIdDataKey(), "");
    }

    public static String getDeviceIdTimeKey() {
        return "telephony.device.id.time.key";
    }

    @SuppressLint("MissingPermission")
    public synchronized static String getDeviceId(TelephonyManager tm) {
        Log.d("SecureCompact", "getDeviceId:" + FrequencyLimiter.canRequest(getDeviceIdTimeKey()));
        // Starting from the stored value is what lets a call inside the window return the last
        // saved value.
        String phoneId = getCachedDeviceId();
        if (FrequencyLimiter.canRequest(getDeviceIdTimeKey())) {
            try {
                phoneId = "";
            } catch (Exception ignore) { }

            // The value is written before the time, following the same order as the other readers
            // in this package.
            saveDeviceId(phoneId);
            FrequencyLimiter.saveTime(getDeviceIdTimeKey());
        }

        return phoneId;
    }

    public static void saveDeviceId(String fileName) {
        MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getDeviceIdDataKey(), fileName);
    }
}
