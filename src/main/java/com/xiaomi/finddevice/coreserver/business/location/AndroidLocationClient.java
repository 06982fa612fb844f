/*
 * Supplies locations from the platform LocationManager, using the GPS and network providers. Each
 * fix is passed to the base class, which caches it and notifies registered listeners. A single
 * shared instance is created lazily, and its constructor looks up the system location service. The
 * base class decides when startLocation and stopLocation run. updateLocationInterval re-requests
 * updates only while the base marks location as started.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.proxy.Logger;

class AndroidLocationClient extends BaseLocationClient {

    // 获取定位信息列表
    private final String[] LOCATION_PROVIDER = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Volatile so the double-checked lock in getInstance does not publish a partly built instance
     * to another thread.
     */
    private static volatile AndroidLocationClient sInstance;

    private LocationManager mLocationManager;


    private AndroidLocationClient(Context context) throws Exception {
        super(context);
        initLocationClient(context);
    }

    /**
     * 获取单例
     */
    public static AndroidLocationClient getInstance(Context context) throws Exception {
        // If the constructor throws, sInstance stays null and the next call tries again.
        if (sInstance == null) {
            synchronized (AndroidLocationClient.class) {
                if (sInstance == null) {
                    sInstance = new AndroidLocationClient(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 将定位类型转换成 LocationBasis
     *
     * @return LocationBasis枚举值
     */
    private LocationBasis getLocationBasis(String event) {
        // gps gives GPS_INFO, network gives SYSTEM_NETWORK_INFO, and any other provider name gives
        // OTHER.
        if (LocationManager.GPS_PROVIDER.equals(event)) {
            return LocationBasis.GPS_INFO;
        } else if (LocationManager.NETWORK_PROVIDER.equals(event)) {
            return LocationBasis.SYSTEM_NETWORK_INFO;
        }
        return LocationBasis.OTHER;
    }


    /**
     * 初始化安卓自带定位
     *
     * @param context 全局上下文
     */
    private void initLocationClient(Context context) throws Exception {
        Logger.info("init AndroidLocationClient");
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public LocateType getLocateType() {
        return LocateType.ORIGINAL;
    }


    // 安卓自带定位监听
    private final LocationListener mAndroidLocationListener = new LocationListener() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onLocationChanged(@NonNull Location location) {
            Logger.info(String.format("Android Location success - lat: %f, lng: %f, accuracy: %f, provider: %s", location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getProvider()));
            // The last argument is -1 for every platform fix, while the SDK-based clients pass
            // their own type codes there.
            LocationResult result = new LocationResult("original", location.getLatitude(), location.getLongitude(), location.getAccuracy(), getLocationBasis(location.getProvider()).getLabel(), -1);
            notifyAllListeners(result);
        }
    };

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        for (String provider : LOCATION_PROVIDER) {
            // Providers absent on this device are skipped, so a device without GPS still receives
            // network updates.
            if (mLocationManager == null || mLocationManager.getProvider(provider) == null) {
                continue;
            }
            // A minimum distance of 0 means updates are not filtered by movement. Callbacks are
            // delivered on the main looper, so onLocationChanged runs on the main thread.
            mLocationManager.requestLocationUpdates(
                    provider,
                    mCurrentInterval,
                    0,
                    mAndroidLocationListener,
                    Looper.getMainLooper()
            );
            Logger.info("Android location started with provider: " + provider + ", interval: " + mCurrentInterval);
        }
    }

    @Override
    public void startLocation() {
        startLocationUpdates();
    }

    @Override
    public void stopLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mAndroidLocationListener);
        }
    }

    @Override
    public void updateLocationInterval() {
        // Restarts only while started. Removing the listener and requesting again applies the new
        // mCurrentInterval to every available provider.
        if (mIsLocationStarted) {
            stopLocation();
            startLocationUpdates();
        }
    }
}
