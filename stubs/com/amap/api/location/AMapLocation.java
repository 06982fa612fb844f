// Stand-in for com.amap.api.location.AMapLocation of the AMap (AutoNavi) location SDK (outside code the
// tree lacks; the jar on Maven Central carries Android-only native code). A fix in GCJ-02 with the
// SDK's codes: location type 1 GPS, 5 Wi-Fi/network; error 0 success, 12 no permission or provider.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;

    private int mErrorCode;
    private String mLocationDetail = "";
    private int mLocationType;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int code) {
        mErrorCode = code;
    }

    public String getLocationDetail() {
        return mLocationDetail;
    }

    public void setLocationDetail(String detail) {
        mLocationDetail = detail;
    }

    public String getErrorInfo() {
        return mLocationDetail;
    }

    public int getLocationType() {
        return mLocationType;
    }

    public void setLocationType(int type) {
        mLocationType = type;
    }
}
