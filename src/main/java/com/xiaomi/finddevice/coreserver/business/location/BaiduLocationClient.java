/*
 * Supplies locations from the Baidu location SDK. Each callback is validated, and accepted fixes
 * become LocationResult objects that the base class caches and delivers. A single shared instance
 * is created lazily. Construction agrees to the SDK privacy setting, configures high-accuracy mode
 * with GNSS on and a scan span taken from mCurrentInterval, and registers the listener. Callbacks
 * that fail validation go to notifyLocationError instead, so only fixes of type 61 or 161 reach
 * listeners as locations.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Map;

import app.proxy.Logger;

class BaiduLocationClient extends BaseLocationClient {
    private static final String TAG = "BaiduLocationClient";

    /**
     * 百度定位类型到 LocationBasis 的映射
     */
    private static final Map<Integer, LocationBasis> LOCATION_TYPES = Map.of(
            602, LocationBasis.GPS_INFO,// GPS 定位-差分定位
            601, LocationBasis.GPS_INFO,// GPS 定位-GPS 定位结果
            61, LocationBasis.GPS_INFO,// GPS定位结果
            161, LocationBasis.NETWORK_INFO, //网络定位结果
            66, LocationBasis.OTHER //离线定位结果
    );

    private static volatile BaiduLocationClient sInstance;

    private LocationClient mBaiduLocationClient;
    private LocationClientOption mOption;


    private BaiduLocationClient(Context context) throws Exception {
        super(context);
        // Field initializers, including mBaiduLocationListener, run before this call, so the
        // registered listener is non-null.
        initLocation(context);
    }

    /**
     * 获取单例
     */
    public static BaiduLocationClient getInstance(Context context) throws Exception {
        if (sInstance == null) {
            synchronized (BaiduLocationClient.class) {
                if (sInstance == null) {
                    sInstance = new BaiduLocationClient(context);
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
    private LocationBasis getLocationBasis(BDLocation location) {
        // Codes missing from LOCATION_TYPES give OTHER. Only network results are refined further.
        // A 161 fix whose network type is wf becomes WIFI_INFO, any other non-null type becomes
        // CELL_TOWER_INFO, and a null type keeps NETWORK_INFO. A 61 fix stays GPS_INFO.
        LocationBasis result = LOCATION_TYPES.getOrDefault(location.getLocType(), LocationBasis.OTHER);
//        判断百度定位是否为网络定位，如果是，归类到networkInfo里
        if (LocationBasis.NETWORK_INFO == result) {
            String networkLocationType = location.getNetworkLocationType();
            if (networkLocationType == null) {
                return LocationBasis.NETWORK_INFO;
            }
            return "wf".equals(networkLocationType) ? LocationBasis.WIFI_INFO : LocationBasis.CELL_TOWER_INFO;
        }

        return result;
    }

    /**
     * 初始化百度地图定位
     *
     * @param context 全局上下文
     */
    private void initLocation(Context context) throws Exception {
        Logger.info("init BaiduLocationClient");
        LocationClient.setAgreePrivacy(true);
        mBaiduLocationClient = new LocationClient(context);
        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setCoorType("BD09LL");
        mOption.setOpenGnss(true); // 是否打开GPS
        // The scan span is the interval in milliseconds as an int; with the default it is 20000.
        mOption.setScanSpan((int) mCurrentInterval);
        mBaiduLocationClient.registerLocationListener(mBaiduLocationListener);
        mBaiduLocationClient.setLocOption(mOption);
    }

    @Override
    public LocateType getLocateType() {
        return LocateType.BAIDU;
    }

    // 百度定位监听
    private final BDAbstractLocationListener mBaiduLocationListener = new BDAbstractLocationListener() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onReceiveLocation(BDLocation location) {
            // Rejected callbacks reach listeners through onLocationError and do not update the
            // cache.
            if (!validateLocation(location)) {
                notifyLocationError("baidu location error: Location id : " + location.getLocationID() + "; location type: " + location.getLocType());
            } else {
                Logger.info(String.format("Location success - lat: %f, lng: %f, type: %d, accuracy: %f", location.getLatitude(), location.getLongitude(), location.getLocType(), location.getRadius()));
                // Accuracy comes from getRadius, and the raw Baidu type code is kept as the last
                // argument.
                LocationResult result = new LocationResult(
                        "baidu",
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getRadius(),
                        getLocationBasis(location).getLabel(),
                        location.getLocType()
                );
                notifyAllListeners(result);
            }
        }
    };

    /**
     * 检查百度定位结果类型是否有效
     *
     * @param locType 定位结果类型
     * @return 如果是有效的类型返回true，否则返回false
     */
    private boolean isValidLocationType(int locType) {
        // Only 61 and 161 are accepted; any other code, such as 66, is rejected.
        return locType == 61 || locType == 161;
    }

    /**
     * 验证百度定位结果是否有效
     *
     * @param location 百度定位结果
     * @return 如果定位结果有效返回true，否则返回false
     */
    private boolean validateLocation(BDLocation location) {
        if (location == null) {
            Logger.warn(TAG, "Received null location");
            return false;
        }
        int locType = location.getLocType();
        if (!isValidLocationType(locType)) {
            Logger.warn(TAG, "Invalid location type: " + locType);
            return false;
        }
        return true;
    }

    @Override
    public void startLocation() {
        // start and stop are called by the base class, which tracks whether location is running.
        mBaiduLocationClient.start();
    }

    @Override
    public void stopLocation() {
        mBaiduLocationClient.stop();
    }

    @Override
    public void updateLocationInterval() {
        // Setting the option again after changing the scan span applies the new interval to the
        // SDK client.
        mOption.setScanSpan((int) mCurrentInterval);
        mBaiduLocationClient.setLocOption(mOption);
    }

}
