/*
 * Bundles a find-device status with its lock message in two final fields. The constructor rejects
 * null for either part with IllegalArgumentException, so holders can read both fields without null
 * checks.
 */
package com.xiaomi.finddevice.v2;

import miui.cloud.finddevice.LockMessage;

public class FindDeviceStatusWithLockMessage {
    public final FindDeviceStatus findDeviceStatus;
    public final LockMessage lockMessage;

    public FindDeviceStatusWithLockMessage(FindDeviceStatus findDeviceStatus, LockMessage lockMessage) {
        if(findDeviceStatus == null) {
            throw new IllegalArgumentException("findDeviceStatus == null");
        }

        if(lockMessage == null) {
            throw new IllegalArgumentException("lockMessage == null");
        }

        this.findDeviceStatus = findDeviceStatus;
        this.lockMessage = lockMessage;
    }
}
