// Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (outside code the tree
// lacks).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors, Fuzzy_Locating
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    String mCoorType = "gcj02";
    boolean mOpenGnss;
    int mScanSpan;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public LocationMode getLocationMode() {
        return mLocationMode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public String getCoorType() {
        return mCoorType;
    }

    public void setOpenGnss(boolean open) {
        mOpenGnss = open;
    }

    public void setOpenGps(boolean open) {
        mOpenGnss = open;
    }

    /** Interval between fixes in ms; below 1000 means a single fix. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public int getScanSpan() {
        return mScanSpan;
    }
}
