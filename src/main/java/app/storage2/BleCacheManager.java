/*
 * Hands out one shared BleDevice per device name, created on first request and cached under the
 * upper-cased name in a process-wide singleton.
 */
package app.storage2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BleCacheManager {
    public static final String TAG = "BleCacheManager";
    public Map<String, BleDevice> cache = new HashMap<>();

    /**
     * The JVM creates INSTANCE when this holder class is first used, which is the first
     * getInstance call.
     */
    public static final class SingletonHolder {
        public static final BleCacheManager INSTANCE = new BleCacheManager();
    }

    public BleCacheManager() {
    }

    public static BleCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public BleDevice getDevice(String deviceName) {
        // Null or empty names get a fresh, uncached BleDevice on every call.
        if (TextUtils.isEmpty(deviceName)) {
            return new BleDevice();
        }

        // Upper-casing makes lookups case-insensitive, so "ab:cd" and "AB:CD" share one entry.
        String uppercaseDeviceName = deviceName.toUpperCase();
        BleDevice bleDevice = this.cache.get(uppercaseDeviceName);
        if (bleDevice == null) {
            bleDevice = new BleDevice(uppercaseDeviceName);
            this.cache.put(uppercaseDeviceName, bleDevice);
        }
        return bleDevice;
    }
}
