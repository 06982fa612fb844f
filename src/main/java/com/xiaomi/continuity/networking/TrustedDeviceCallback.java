/*
 * Callback for a trusted device's status codes, actions and its removal.
 */
package com.xiaomi.continuity.networking;

public interface TrustedDeviceCallback {
    int STATUS_CHANGED = 0;
    int STATUS_ACTION = 1;
    int STATUS_REMOVED = 2;

    void onDeviceStatus(TrustedDeviceInfo deviceInfo, int status);
    void onDeviceAction(TrustedDeviceInfo deviceInfo, int action);
    void onDeviceRemoved(TrustedDeviceInfo deviceInfo);
}
