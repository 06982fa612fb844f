/*
 * Chooses which location client the app uses. While the user is still locked, it always returns
 * the Android client. Otherwise a locally saved debug type overrides the provider from the cloud
 * policy, and that string chooses between the Baidu and AutoNavi clients. Callers reach this
 * through the shared instance from getInstance.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import android.content.Context;
import android.os.UserManager;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.SpStorage;

import app.bluetooth.NativePolicy;

import app.proxy.Logger;

public class LocationBusiness {
    private static LocationBusiness sInstance;

    private static final String LOCATION_PROVIDER_BAIDU = "baidu";
    private static final String LOCATION_PROVIDER_AUTO_NAVI = "autonavi";

    private LocationBusiness() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static LocationBusiness getInstance() {
        if (sInstance == null) {
            sInstance = new LocationBusiness();
        }
        return sInstance;
    }

    private boolean isDirectBootMode(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // isUserUnlocked is false until the user first unlocks after boot, and that state is
        // treated as direct boot here.
        return !userManager.isUserUnlocked();
    }

    public FindDeviceLocationClient getLocationClient(Context context) throws Exception {
        if (isDirectBootMode(context)) {
            Logger.info("direct boot mode");
            return getOriginalLocationClient(context);
        }
        NativePolicy policy = NativePolicy.getInstance();
        String debugType = SpStorage.getString(context, "debug_location_type");
        // 本地调试类型非空时覆盖云端下发的定位类型
        String locationType = TextUtils.isEmpty(debugType) ? policy.locationProvider : debugType;
        Logger.info("getLocationClient, cloud type: " + policy.locationProvider + ", debug type: " + debugType);
        // Only an exact "baidu" picks Baidu; "autonavi" and any other string fall through to
        // AutoNavi.
        return locationType.equals(LOCATION_PROVIDER_BAIDU)
                ? BaiduLocationClient.getInstance(context)
                : AutoNaviLocationClient.getInstance(context);
    }

    /**
     * 获取原生定位实例
     */
    public FindDeviceLocationClient getOriginalLocationClient(Context context) throws Exception {
        Logger.info("getOriginalLocationClient");
        return AndroidLocationClient.getInstance(context);
    }
}
