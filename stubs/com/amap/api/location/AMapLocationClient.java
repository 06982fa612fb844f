// Stand-in for com.amap.api.location.AMapLocationClient of the AMap (AutoNavi) location SDK (outside
// code the tree lacks; the jar on Maven Central carries Android-only native code). Like the SDK it
// refuses to be built before the privacy consent. Fixes come from the Android host's LocationManager,
// converted from WGS-84 to GCJ-02; mock fixes are dropped unless the option allows them.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile boolean sPrivacyShown;
    private static volatile boolean sPrivacyAgreed;

    private final Context mContext;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mHostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!mOption.mMockEnable && location.isMock()) {
                return;
            }
            deliver(toAmap(location));
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!sPrivacyShown || !sPrivacyAgreed) {
            throw new Exception("privacy consent missing: call updatePrivacyShow and updatePrivacyAgree first");
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option == null ? new AMapLocationClientOption() : option;
        if (mStarted) {
            stopLocation();
            startLocation();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public boolean isStarted() {
        return mStarted;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (lm != null) {
            // In Hight_Accuracy mode this stub listens to GPS alone whenever GPS is enabled, so no
            // network fix arrives while GPS has none; the real SDK combines network positioning
            // with GPS in that mode.
            if (mOption.mMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (mOption.mMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors
                    && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (provider == null) {
            deliver(failure("no location provider enabled"));
            return;
        }
        try {
            if (mOption.mOnceLocation) {
                lm.requestSingleUpdate(provider, mHostListener, Looper.getMainLooper());
            } else {
                lm.requestLocationUpdates(provider, mOption.mInterval, 0f, mHostListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(failure("location permission missing"));
        }
    }

    public void stopLocation() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mHostListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation failure(String detail) {
        AMapLocation l = new AMapLocation("lbs");
        // Every failure here carries code 12, including a disabled provider; the real SDK keeps 12
        // for a missing location permission and reports other failures under other codes.
        l.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        l.setLocationDetail(detail);
        return l;
    }

    private AMapLocation toAmap(Location location) {
        AMapLocation l = new AMapLocation(location);
        double[] gcj = wgsToGcj(location.getLatitude(), location.getLongitude());
        l.setLatitude(gcj[0]);
        l.setLongitude(gcj[1]);
        l.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        // Every non-GPS fix is reported as type 5 here; the real SDK also tells cell-tower, cached
        // and offline fixes apart with their own types.
        l.setLocationType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        return l;
    }

    private void deliver(AMapLocation l) {
        AMapLocationListener listener = mListener;
        if (listener != null) {
            listener.onLocationChanged(l);
        }
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** WGS-84 to GCJ-02 with the published offset formula; points outside China are left as they are. */
    static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLng += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLng += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLng += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }
}
