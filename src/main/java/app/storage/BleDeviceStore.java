/*
 * Declares a key-value store for Bluetooth devices: per-device getters and setters keyed by a
 * device id, typed accessors keyed by string, GATT profiles keyed by did, and listener
 * registration through BinderChannel.Listener. Only signatures are given, so where and how each
 * variant keeps its value is left to implementers.
 */
package app.storage;

import com.xiaomi.smarthome.library.bluetooth.connect.BleGattProfile;

public interface BleDeviceStore {
    void putProfileString(String key, String value);
    void putSecureString(String key, String value);
    void putCachedString(String key, String value);
    boolean putFlaggedString(String key, String value, boolean flag);
    String getSecureString(String key);
    /**
     * Takes both a key and a subKey and returns an int, unlike most put methods here, which return
     * void.
     */
    int putIntForKey(String key, String subKey, int value);
    void putSyncedString(String key, String value);
    void putDeviceState(String deviceId, int state);
    int getDeviceState(String deviceId);
    int getDeviceType(String deviceId);
    int getDeviceVersion(String deviceId);
    boolean hasDeviceKey(String deviceId);
    String getDeviceName(String deviceId);
    /**
     * The value comes before deviceId here and in putDeviceAlias, the reverse of putDeviceToken
     * and putDeviceType, and since both are Strings a swap compiles without error.
     */
    void putDeviceName(String name, String deviceId);
    String getDeviceMac(String deviceId);
    void putDeviceType(String deviceId, int type);
    String getDeviceModel(String deviceId);
    void putDeviceStatus(String deviceId, int status);
    String getDeviceToken(String deviceId);
    String getDeviceSecret(String deviceId);
    void putDeviceToken(String deviceId, String token);
    void putDeviceSetting(String deviceId, String key, int value);
    /**
     * Takes no key, although putDeviceSetting writes under a key for each device.
     */
    int getDeviceSetting(String deviceId);
    /**
     * model comes first and deviceId second, both Strings, so their order is not checked by the
     * compiler.
     */
    void putDeviceFlag(String model, String deviceId, boolean flag);
    String getDeviceAlias(String deviceId);
    void putDeviceAlias(String alias, String deviceId);
    void putString(String key, String value);
    void putGattProfile(String did, BleGattProfile gattProfile);
    void putBoolean(String key, boolean value);
    void putInt(String key, int value);
    void putEncryptedString(String key, String value);
    void putPlainString(String key, String value);
    void putTripleString(String key1, String key2, String value);
    String getPlainString(String key);
    String getEncryptedString(String key);
    void putSessionString(String key, String value);
    String getString(String key);
    String getSessionString(String key);
    String getCachedString(String key);
    /**
     * Sits alongside putCachedString with a near-identical name; nothing in the signatures ties
     * getCachedString to either one.
     */
    void putCacheString(String key, String value);
    String getSyncedString(String key);
    void putSyncString(String key, String value);
    String getFlaggedString(String key);
    void registerListener(BinderChannel.Listener listener);
    void putSecretString(String key, String value);
    void putTokenString(String key, String value);
    void putBytes(String key, byte[] value);
    byte[] getBytes(String key);
    BleGattProfile getGattProfile(String did);
    void putKeyString(String key, String value);
    void putNameString(String key, String value);
    void putAddressString(String key, String value);
    String getKeyString(String key);
    void putCountInt(String key, int count);
    String getNameString(String key);
    void putModelString(String key, String model);
    void putIndexInt(String key, int index);
    String getAddressString(String key);
    String getModelString(String key);
    String getStringWithDefault(String key, String defaultValue);
    int getCountInt(String key);
    int getIndexInt(String key);
}
