/*
 * Creates LocalData holders for the key exchange, each tagged DeviceType.MI_EARPHONES and filled
 * with the role keys, session key or role type that one step needs. Builders that take a KeyInfo
 * copy its primary and secondary keys into the holder and use its keyType as the role key type.
 * This matches how CommandBuilder picks keys out of LocalData.
 */
package app.device;

import app.device.command.KeyInfo;

import app.proxy.Logger;

import wearable.protocol.DeviceType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;

public class KeyPacketFactory {

    public static LocalData newKeyInfoPacket(final KeyInfo keyInfo) {
        LocalData localInfo = new LocalData();
        localInfo.setDeviceType(DeviceType.MI_EARPHONES);
        localInfo.setPrimaryKey(keyInfo.primaryKey);
        localInfo.setSecondaryKey(keyInfo.secondaryKey);
        localInfo.setRoleKeyType(keyInfo.keyType);
        return localInfo;
    }

    /**
     * Carries only the session key, with no role keys or role type.
     */
    public static LocalData newDataPacket(final byte[] sessionKey) {
        LocalData localInfo = new LocalData();
        localInfo.setDeviceType(DeviceType.MI_EARPHONES);
        localInfo.setSessionKey(sessionKey);
        return localInfo;
    }

    /**
     * Sets the role type but no key material, so the third key must be stored later, as
     * decodeSessionKey does.
     */
    public static LocalData newThirdKeyPacket() {
        LocalData localInfo = new LocalData();
        localInfo.setDeviceType(DeviceType.MI_EARPHONES);
        localInfo.setRoleKeyType(KeyType.THIRD_KEY);
        return localInfo;
    }

    public static LocalData newSecondaryKeyPacket(final byte[] secondaryKey) {
        LocalData localInfo = new LocalData();
        localInfo.setDeviceType(DeviceType.MI_EARPHONES);
        localInfo.setRoleKeyType(KeyType.SECONDARY_KEY);
        localInfo.setSecondaryKey(secondaryKey);
        return localInfo;
    }

    /**
     * 获取一种超级密钥包
     */
    public static LocalData newSuperLocalPacket(KeyInfo keyInfo, byte[] sessionKey) {
        // A null keyInfo is logged and yields a holder with only the device type and session key,
        // so any later lookup of a primary key, secondary key or role type finds none.
        LocalData localInfo = new LocalData();
        localInfo.setDeviceType(DeviceType.MI_EARPHONES);
        localInfo.setSessionKey(sessionKey);
        if (keyInfo == null) {
            Logger.error("getSuperLocalData keyInfo = null");
            return localInfo;
        }
        localInfo.setPrimaryKey(keyInfo.primaryKey);
        localInfo.setSecondaryKey(keyInfo.secondaryKey);
        localInfo.setRoleKeyType(keyInfo.keyType);
        return localInfo;
    }
}
