/*
 * Hands out the process-wide credential manager and builds FindService request managers with the
 * shared HTTP client. The single-argument overload passes a null credential provider.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;

import account.auth.FindService;
import account.auth.RequestManager;

import finddevice.HttpClientHolder;

public class DeviceTypeBasedFactory {
    private static IDeviceCredentialManager sDeviceCredentialManager;

    public static FindService obtainRequestManager(Context context) {
        return obtainRequestManager(context, null);
    }

    public static FindService obtainRequestManager(Context context, IDeviceCredentialProvider deviceCredentialProvider) {
        return RequestManager.createWithCredentials(context, HttpClientHolder.getHttpClient(), deviceCredentialProvider);
    }

    /**
     * Lazily creates one DeviceCredentialManagerUnion. Only the context of the first call is used,
     * and synchronized keeps concurrent first calls from creating two managers.
     */
    public static synchronized IDeviceCredentialManager getDeviceCredentialManager(Context context) {
        if (sDeviceCredentialManager == null) {
            sDeviceCredentialManager = new DeviceCredentialManagerUnion(context);
        }
        return sDeviceCredentialManager;
    }
}
