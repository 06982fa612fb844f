package app.ble;

import android.text.TextUtils;

import account.service.AppContextHolder;
import logging.ErrorLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 蓝牙组合模式缓存
 */

public class ComboCache extends AppContextHolder {

    /**
     * Keys are stored and read back upper-cased, so lookups ignore the case of the key.
     */
    public static ConcurrentMap<String, String> comboMacs = new ConcurrentHashMap<>();//组合key对应的mac缓存

    public static ConcurrentMap<String, Integer> comboAuthModes = new ConcurrentHashMap<>();//组合认证模式缓存

    public static void addCombo(String key, String mac) {
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(key)) {
            return;
        }
        ErrorLogger.log(String.format("addCombo: key = %s, mac = %s", key, mac));
        // The first mac stored for a key wins; later calls with the same key are ignored.
        if (!comboMacs.containsKey(key.toUpperCase())) {
            comboMacs.put(key.toUpperCase(), mac);
        }
    }

    public static void addComboAuthMode(String mac, int mode) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        ErrorLogger.log(String.format("addComboAuthMode: mac = %s, authMode = %d", mac, mode));
        // The mac is upper-cased for both the presence check and the put; the first mode cached wins.
        if (!comboAuthModes.containsKey(mac.toUpperCase())) {
            comboAuthModes.put(mac.toUpperCase(), mode);
        }
    }

    public static String getComboMac(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return comboMacs.get(key.toUpperCase());
    }

    /**
     * Returns -1 for an empty mac as well as for one never cached.
     */
    public static int getComboAuthMode(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return -1;
        }
        // 未缓存的mac同样返回-1
        Integer mode = comboAuthModes.get(mac.toUpperCase());
        return mode != null ? mode : -1;
    }

}
