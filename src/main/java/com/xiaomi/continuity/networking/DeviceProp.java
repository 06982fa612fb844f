/*
 * Lists device properties as an enum whose integer code is the constant's ordinal, so getValue and
 * fromInt convert in both directions through declaration position. allValues returns the constants
 * in declaration order, so each constant's code equals its index in that array. Inserting or
 * reordering constants shifts the code of every constant after the change.
 */
package com.xiaomi.continuity.networking;

public enum DeviceProp {
    PropIpAddr,
    PropBtAddr,
    PropP2PAddr,
    PropSupportP2P,
    PropSupportRfcomm,
    PropSupportNogroup,
    PropOSType,
    PropProductID,
    PropLyraVersion,
    PropScreenState,
    PropSupportLinkData,
    PropBuildRegion,
    PropUserId,
    PropMarketName,
    PropIsBindDevice,
    PropModelName,
    PropSupportBleAdvMerge,
    PropWifiSwitch,
    PropWifiConnectStatus,
    PropBleSwitch,
    PropLyraSwitch,
    PropDeviceName,
    PropUniDid,
    PropMarketAndModelName,
    PropFeaturesId,
    PropUid,
    PropIsTopologyDirectLink,
    PropSupportBleApple,
    PropSupportRemote,
    PropOSVersion,
    PropSupportCloudService,
    PropDeviceIdBase64,
    PropSupportContinuousBleApple,
    PropRealDeviceName,
    PropDeviceIdBase64NonUrlSafe,
    PropOriginUserId,
    PropSupportWifiAware,
    PropHasSameMaster,
    PropGetMasterDeviceId,
    PropSupportDualCoreWear;

    /**
     * Builds a new array on each call, so a caller may modify it without affecting later calls.
     * The order matches values(): index 0 is PropIpAddr and index 39 is PropSupportDualCoreWear.
     */
    public static DeviceProp[] allValues() {
        return new DeviceProp[]{
                PropIpAddr,
                PropBtAddr,
                PropP2PAddr,
                PropSupportP2P,
                PropSupportRfcomm,
                PropSupportNogroup,
                PropOSType,
                PropProductID,
                PropLyraVersion,
                PropScreenState,
                PropSupportLinkData,
                PropBuildRegion,
                PropUserId,
                PropMarketName,
                PropIsBindDevice,
                PropModelName,
                PropSupportBleAdvMerge,
                PropWifiSwitch,
                PropWifiConnectStatus,
                PropBleSwitch,
                PropLyraSwitch,
                PropDeviceName,
                PropUniDid,
                PropMarketAndModelName,
                PropFeaturesId,
                PropUid,
                PropIsTopologyDirectLink,
                PropSupportBleApple,
                PropSupportRemote,
                PropOSVersion,
                PropSupportCloudService,
                PropDeviceIdBase64,
                PropSupportContinuousBleApple,
                PropRealDeviceName,
                PropDeviceIdBase64NonUrlSafe,
                PropOriginUserId,
                PropSupportWifiAware,
                PropHasSameMaster,
                PropGetMasterDeviceId,
                PropSupportDualCoreWear
        };
    }

    /**
     * Maps an integer code back to its constant by indexing values(), so 6 gives PropOSType. There
     * is no range check: a negative value, or one of 40 or more, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DeviceProp fromInt(int value) {
        return DeviceProp.values()[value];
    }

    /**
     * Returns the declaration position as the integer code, the inverse of fromInt;
     * PropOSType.getValue() is 6.
     */
    public int getValue() {
        return this.ordinal();
    }
}
