// Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK (outside code the
// tree lacks).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
    boolean mMockEnable;
    boolean mNeedAddress = true;
    long mInterval = 2000;
    boolean mOnceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return mMode;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        mMockEnable = enable;
        return this;
    }

    public boolean isMockEnable() {
        return mMockEnable;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        mNeedAddress = need;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        mInterval = Math.max(1000, interval);
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        mOnceLocation = once;
        return this;
    }
}
