/*
 * Supplies locations from the AMap location SDK. Each callback becomes a LocationResult tagged
 * with a basis label and the SDK's type code, then goes to the base class for caching and listener
 * delivery. A single shared instance is created lazily. Construction sets the privacy flags,
 * builds the SDK client in high-accuracy mode with mock locations and addresses off, and registers
 * the listener. Start, stop and interval changes are forwarded to that client, with the interval
 * read from mCurrentInterval.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Map;

import app.proxy.Logger;

class AutoNaviLocationClient extends BaseLocationClient {
    private static final int LAST_LOCATION_RESULT_CODE = 2;

    /**
     * SDK type codes mapped to a basis. Codes not listed resolve to OTHER, and code 2 is handled
     * separately in getLocationBasis.
     */
    private static final Map<Integer, LocationBasis> LOCATION_TYPES = Map.of(
            0, LocationBasis.ERROR,
            1, LocationBasis.GPS_INFO,
            4, LocationBasis.NETWORK_INFO,
            5, LocationBasis.WIFI_INFO,
            6, LocationBasis.CELL_TOWER_INFO,
            12, LocationBasis.SYSTEM_NETWORK_INFO
    );

    private static volatile AutoNaviLocationClient sInstance;


    /**
     * Basis of the latest successful fix whose type was not 2. It stays OTHER until such a fix
     * arrives.
     */
    private LocationBasis mLastEffectiveLocationBasis = LocationBasis.OTHER;

    private AMapLocationClient mAmapLocationClient;
    private AMapLocationClientOption mOption;

    private AutoNaviLocationClient(Context context) throws Exception {
        super(context);
        // Field initializers, including mAMapLocationListener, run after super() and before this
        // call, so the listener handed to the SDK is already set.
        initLocationClient(context);
    }

    /**
     * 获取单例
     */
    public static AutoNaviLocationClient getInstance(Context context) throws Exception {
        if (sInstance == null) {
            synchronized (AutoNaviLocationClient.class) {
                if (sInstance == null) {
                    sInstance = new AutoNaviLocationClient(context);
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
    private LocationBasis getLocationBasis(int locationType) {
        // Type 2 reuses the last effective basis. For example, after a type-5 fix sets WIFI_INFO,
        // a following type-2 fix is labelled wifiInfo. A type-3 fix, which is not in the map,
        // gives OTHER.
        if (locationType == 2) {
            return mLastEffectiveLocationBasis;
        }
        return LOCATION_TYPES.getOrDefault(locationType, LocationBasis.OTHER);
    }

    /**
     * 初始化高德地图定位
     *
     * @param context 全局上下文
     */
    private void initLocationClient(Context context) throws Exception {
        Logger.info("init AutoNaviLocationClient");
        // The privacy flags are set on the application context before the SDK client is created.
        // The Exception declared here passes up through the constructor and getInstance.
        AMapLocationClient.updatePrivacyShow(context.getApplicationContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(context.getApplicationContext(), true);
        mAmapLocationClient = new AMapLocationClient(context.getApplicationContext());
        mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setMockEnable(false);
        mOption.setNeedAddress(false);
        mOption.setInterval(mCurrentInterval);
        mAmapLocationClient.setLocationOption(mOption);
        mAmapLocationClient.setLocationListener(mAMapLocationListener);
    }

    @Override
    public LocateType getLocateType() {
        return LocateType.AUTONAVI;
    }

    // 高德定位监听
    private final AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onLocationChanged(AMapLocation location) {
            // A non-zero error code sends the SDK's detail string to each listener's
            // onLocationError and leaves the cache unchanged.
            if (location.getErrorCode() != 0) {
                Logger.warn("location failed, code: " + location.getErrorCode(), ", detail is " + location.getLocationDetail());
                notifyLocationError(location.getLocationDetail());
            } else {
                // Updating the remembered basis first lets the result built below use the fresh
                // basis for this same fix.
                if (location.getLocationType() != LAST_LOCATION_RESULT_CODE) {
                    mLastEffectiveLocationBasis = getLocationBasis(location.getLocationType());
                }
                Logger.info(String.format("Location success - lat: %f, lng: %f, type: %s, accuracy: %f",
                        location.getLatitude(), location.getLongitude(), location.getLocationType(), location.getAccuracy()
                ));
                LocationResult result = new LocationResult("autonavi", location.getLatitude(), location.getLongitude(), location.getAccuracy(), getLocationBasis(location.getLocationType()).getLabel(), location.getLocationType());
                notifyAllListeners(result);
            }
        }
    };

    @Override
    public void startLocation() {
        Logger.info("AutoNaviLocationClient -- startLocation");
        mAmapLocationClient.startLocation();
    }

    @Override
    public void stopLocation() {
        Logger.info("AutoNaviLocationClient -- stopLocation");
        mAmapLocationClient.stopLocation();
    }

    @Override
    public void updateLocationInterval() {
        Logger.info("AutoNaviLocationClient -- updateLocationInterval");
        // The changed option is set again so the SDK picks up the new interval. This happens
        // whether or not location is running.
        mOption.setInterval(mCurrentInterval);
        mAmapLocationClient.setLocationOption(mOption);
    }

}
