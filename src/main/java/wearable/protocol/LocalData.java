/*
 * Holds the key material and peer attributes for one connection as a mutable bag of public fields,
 * each also reachable through a getter and setter that read or write that same field. Nothing is
 * computed or checked here; values stay null until a caller sets them. toString is the only method
 * with logic.
 */
package wearable.protocol;

import config.PlatformType;

import java.util.Arrays;
import java.util.Map;

/**
 * 本地数据
 */
public class LocalData {
    /**
     * One byte array per Region; the map is stored and returned as the same object passed in.
     */
    public Map<Region, byte[]> deviceKeyMap;
    public DeviceType deviceType;
    public KeyType roleKeyType; // 角色密钥类型
    public byte[] primaryKey; // PrimaryKey
    public byte[] secondaryKey; // SecondaryKey

    public KeyType getRoleKeyType() {
        return roleKeyType;
    }

    public void setRoleKeyType(KeyType roleKeyType) {
        this.roleKeyType = roleKeyType;
    }

    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    /**
     * The setters keep the caller's array reference, so later writes to that array are visible
     * through this object.
     */
    public void setPrimaryKey(byte[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    public void setSecondaryKey(byte[] secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public byte[] getThirdKey() {
        return thirdKey;
    }

    public void setThirdKey(byte[] thirdKey) {
        this.thirdKey = thirdKey;
    }

    /**
     * Declared after its accessors; field placement has no effect on Java member access.
     */
    public byte[] thirdKey; // ThirdKey

    public byte[] sessionKey; // 会话密钥
    public byte[] accessoryPublicKey; // 公钥
    public byte[] accessoryPublicKeyVersion; // 公钥版本标识

    /**
     * Holds only what is set; toString does not print it.
     */
    public PlatformType platformType; // platform of the peer

    public PlatformType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    public Map<Region, byte[]> getDeviceKeyMap() {
        return deviceKeyMap;
    }
  
    public void setDeviceKeyMap(Map<Region, byte[]> deviceKeyMap) {
        this.deviceKeyMap = deviceKeyMap;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public byte[] getAccessoryPublicKey() {
        return accessoryPublicKey;
    }

    public void setAccessoryPublicKey(byte[] accessoryPublicKey) {
        this.accessoryPublicKey = accessoryPublicKey;
    }

    public byte[] getAccessoryPublicKeyVersion() {
        return accessoryPublicKeyVersion;
    }

    public void setAccessoryPublicKeyVersion(byte[] accessoryPublicKeyVersion) {
        this.accessoryPublicKeyVersion = accessoryPublicKeyVersion;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * A 16-byte primaryKey prints as "primaryKey=16 bytes", while a null public key prints "null"
     * through Arrays.toString. The map prints through its own toString, so its byte array values
     * are not shown as contents.
     */
    @Override
    public String toString() {
        // Secret key arrays are shown only by length; public key data is printed in full.
        return "LocalData{" +
                "deviceType=" + deviceType +
                ", roleKeyType=" + roleKeyType +
                ", primaryKey=" + (primaryKey == null ? "null" : primaryKey.length + " bytes") +
                ", secondaryKey=" + (secondaryKey == null ? "null" : secondaryKey.length + " bytes") +
                ", thirdKey=" + (thirdKey == null ? "null" : thirdKey.length + " bytes") +
                ", accessoryPublicKey=" + Arrays.toString(accessoryPublicKey) +
                ", accessoryPublicKeyVersion=" + Arrays.toString(accessoryPublicKeyVersion) +
                ", sessionKey=" + (sessionKey == null ? "null" : sessionKey.length + " bytes") +
                ", deviceKeyMap=" + deviceKeyMap +
                '}';
    }
}
