/*
 * Callback contract for changes to a trusted device and to the business services it offers,
 * including services going online or offline. The int constants give one code per callback.
 */
package com.xiaomi.continuity.networking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DeviceServiceListener {
    int EVENT_DEVICE_CHANGED = 0;
    int EVENT_SERVICE_CHANGED = 1;
    int EVENT_SERVICE_OFFLINE = 2;
    int EVENT_SERVICE_ONLINE = 3;

    void onDeviceChanged(TrustedDeviceInfo deviceInfo);

    void onServiceChanged(BusinessServiceInfo serviceInfo,
                          TrustedDeviceInfo deviceInfo);

    /**
     * Only the offline callback carries a medium type.
     */
    void onServiceOffline(BusinessServiceInfo serviceInfo,
                          TrustedDeviceInfo deviceInfo, int mediumType);

    void onServiceOnline(BusinessServiceInfo serviceInfo,
                         TrustedDeviceInfo deviceInfo);

    /**
     * Has no members and source-only retention, so it marks int parameters or fields in source and
     * leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {
    }
}
