/*
 * Receives discovery callbacks. Each V2 default method unwraps DeviceInfoV2 through getDeviceInfo
 * and forwards to the matching older callback, so an implementer can override either layer. Only
 * onDiscoveryData, onDeviceFound, onDeviceAdded and onDeviceUpdated must be implemented.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

public interface DiscoveryListener extends DirectExecutor {
    void onDiscoveryData(@NonNull String macDeviceName, @NonNull String appPackageName, @NonNull DiscoveryData discoveryData);

    void onDeviceFound(@NonNull String macAddress,
                       int action,
                       @NonNull DeviceInfo device);

    default void onDeviceFoundV2(@NonNull String macAddress,
                                 int action,
                                 @NonNull DeviceInfoV2 device) {
        // An action of exactly 512 (bit 0x200 alone) is dropped. Any other action is forwarded
        // with bit 0x200 cleared; for example 0x201 arrives as 1.
        if (action == 512) {
            //not callback
        } else {
            onDeviceFound(macAddress, action & ~0x200, device.getDeviceInfo());
        }
    }

    default void onDeviceAddedV2(@NonNull String macAddress, @NonNull DeviceInfoV2 device) {
        onDeviceAdded(macAddress, device.getDeviceInfo());
    }

    void onDeviceAdded(@NonNull String macAddress, @NonNull DeviceInfo device);

    void onDeviceUpdated(@NonNull String macAddress, @NonNull DeviceInfo device);

    /**
     * A lost device is a no-op unless this method is overridden.
     */
    default void onDeviceLost(@NonNull String macAddress, @NonNull DeviceInfo device) {
    }

    default void onDeviceLostV2(@NonNull String macAddress, @NonNull DeviceInfoV2 device) {
        onDeviceLost(macAddress, device.getDeviceInfo());
    }

    default void onDeviceUpdatedV2(@NonNull String macAddress, @NonNull DeviceInfoV2 device) {
        onDeviceUpdated(macAddress, device.getDeviceInfo());
    }

    default void onPositionChanged(@NonNull String key, @NonNull String positionName, @NonNull DevicePositionInfo position) {

    }

    /**
     * Returns false for every device name unless overridden.
     */
    default boolean shouldIgnore(String deviceName) {
        return false;
    }
}
