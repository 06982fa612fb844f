package app.storage;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the scan and bind flows learn about an IoT device, by Bluetooth MAC: model, product id,
 * advertisement info, key, token and did; and by did: MAC, status, name and alias. The model is
 * read under either key. Kept for the life of the process; a null or empty key stores nothing and
 * reads nothing.
 */
public final class CloudKeyStore {
    private static final Map<String, String> models = new ConcurrentHashMap<>();
    private static final Map<String, Integer> productIds = new ConcurrentHashMap<>();
    private static final Map<String, String> packetInfos = new ConcurrentHashMap<>();
    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> tokenBytes = new ConcurrentHashMap<>();
    private static final Map<String, String> shareUserKeys = new ConcurrentHashMap<>();
    private static final Map<String, String> shareKeyIds = new ConcurrentHashMap<>();
    private static final Map<String, Integer> propPids = new ConcurrentHashMap<>();
    private static final Map<String, String> propTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> propDids = new ConcurrentHashMap<>();
    private static final Map<String, String> macs = new ConcurrentHashMap<>();
    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private static final Map<String, String> names = new ConcurrentHashMap<>();
    private static final Map<String, String> aliases = new ConcurrentHashMap<>();

    private CloudKeyStore() {
    }

    public static void init() {
    }

    private static <V> void put(Map<String, V> map, String mac, V value) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (value == null) {
            map.remove(mac);
        } else {
            map.put(mac, value);
        }
    }

    private static <V> V get(Map<String, V> map, String mac) {
        return TextUtils.isEmpty(mac) ? null : map.get(mac);
    }

    public static void setModel(String mac, String model) {
        put(models, mac, model);
    }

    public static String getModel(String mac) {
        return get(models, mac);
    }

    public static void setProductId(String mac, Integer productId) {
        put(productIds, mac, productId);
    }

    public static Integer getProductId(String mac) {
        return get(productIds, mac);
    }

    public static void setPacketInfo(String mac, String info) {
        put(packetInfos, mac, info);
    }

    public static String getPacketInfo(String mac) {
        return get(packetInfos, mac);
    }

    public static void setKey(String mac, String key) {
        put(keys, mac, key);
    }

    public static String getKey(String mac) {
        return get(keys, mac);
    }

    public static void setToken(String mac, String token) {
        put(tokens, mac, token);
    }

    public static String getToken(String mac) {
        return get(tokens, mac);
    }

    /**
     * The session token a secure login left for the device (empty bytes clear it before a login).
     */
    public static void saveTokenBytes(String mac, byte[] token) {
        put(tokenBytes, mac, token);
    }

    /** The user key of a key shared to this user for the device. */
    public static String getShareUserKey(String mac) {
        return get(shareUserKeys, mac);
    }

    /** The id of the key shared to this user for the device. */
    public static String getShareKeyId(String mac) {
        return get(shareKeyIds, mac);
    }

    public static void setPropPid(String mac, int pid) {
        put(propPids, mac, pid);
    }

    public static int getPropPid(String mac) {
        Integer pid = get(propPids, mac);
        return pid == null ? 0 : pid;
    }

    public static void setPropToken(String mac, String token) {
        put(propTokens, mac, token);
    }

    /**
     * Empty string when none is stored.
     */
    public static String getPropToken(String mac) {
        String token = get(propTokens, mac);
        return token == null ? "" : token;
    }

    public static void setPropDid(String mac, String did) {
        put(propDids, mac, did);
    }

    /**
     * Empty string when none is stored.
     */
    public static String getPropDid(String mac) {
        String did = get(propDids, mac);
        return did == null ? "" : did;
    }

    public static void setMac(String did, String mac) {
        put(macs, did, mac);
    }

    public static String getMac(String did) {
        return get(macs, did);
    }

    public static void setStatus(String did, int status) {
        put(statuses, did, status);
    }

    /**
     * 0 when none is stored.
     */
    public static int getStatus(String did) {
        Integer status = get(statuses, did);
        return status == null ? 0 : status;
    }

    public static void setName(String did, String name) {
        put(names, did, name);
    }

    public static String getName(String did) {
        return get(names, did);
    }

    public static void setAlias(String did, String alias) {
        put(aliases, did, alias);
    }

    public static String getAlias(String did) {
        return get(aliases, did);
    }
}
