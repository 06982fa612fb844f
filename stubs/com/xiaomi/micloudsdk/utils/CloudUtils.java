// Stand-in for com.xiaomi.micloudsdk.utils.CloudUtils of the maker's cloud SDK (outside this tree):
// the HTTP user agent of this device, and the per-account host relocation, which a plain host
// does not have, so a host name is answered unchanged.
package com.xiaomi.micloudsdk.utils;

import android.os.Build;

import com.xiaomi.micloudsdk.exception.CloudServerException;

public final class CloudUtils {
    private CloudUtils() {
    }

    public static String getUserAgent() {
        return String.format("%s; %s; Android %s; %s", Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL);
    }

    public static String getRelocatedHost(String host, boolean useCache) throws CloudServerException {
        return host;
    }
}
