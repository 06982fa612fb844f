// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (outside code the tree lacks; no
// registry serves a JVM-usable build): one location fix with the SDK's result codes
// (61 GPS, 161 network, 62 no fix could be had).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int mLocType = TypeCriteriaException;
    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private String mNetworkLocationType;
    private String mLocationID;
    private String mTime;
    private String mCoorType = "bd09ll";

    public int getLocType() {
        return mLocType;
    }

    public void setLocType(int type) {
        mLocType = type;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /** "wf" for Wi-Fi, "cl" for cell, null when unknown. */
    public String getNetworkLocationType() {
        return mNetworkLocationType;
    }

    public void setNetworkLocationType(String type) {
        mNetworkLocationType = type;
    }

    public String getLocationID() {
        return mLocationID;
    }

    public void setLocationID(String id) {
        mLocationID = id;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getCoorType() {
        return mCoorType;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }
}
