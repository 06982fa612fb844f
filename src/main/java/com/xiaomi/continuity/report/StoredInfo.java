/*
 * Holds one pending track: the caller's map, a timeout in milliseconds and an elapsedRealtime
 * start time, with permanent set when the timeout is zero or negative. isTimeout compares the
 * elapsed time against the timeout. The Parcelable methods let it travel inside message Bundles,
 * writing and reading the fields in the same order.
 */
package com.xiaomi.continuity.report;

import static com.xiaomi.continuity.report.ReportConstants.LOG_TAG_PREFIX;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class StoredInfo implements Parcelable {

    public final static String TAG = LOG_TAG_PREFIX + StoredInfo.class.getSimpleName();

    public Map map;
    public long timeout;
    public long startTime;
    public boolean permanent;

    /**
     * store is the start time; shown callers pass elapsedRealtime, or 0 for a wrapper that only
     * carries a deal map.
     */
    public StoredInfo(Map map, long timeout, long store) {
        this.map = map;
        this.timeout = timeout;
        this.startTime = store;

        // 超时时间不大于 0 时，当前的map永久存在
        if (timeout > 0) {
            permanent = false;
        } else {
            permanent = true;
        }
    }

    public StoredInfo(Parcel in) {
        map = new HashMap();
        in.readMap(map, StoredInfo.class.getClassLoader());
        timeout = in.readLong();
        startTime = in.readLong();
        permanent = in.readByte() != 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public Map getMap() {
        return map;
    }

    public boolean isTimeout() {

        // 当前的map永久存在
        if (permanent) {
            // A permanent entry never expires, so the sweep keeps it until a deal removes it.
            return false;
        }
        // 已经过的时间
        long offset = SystemClock.elapsedRealtime() - startTime;
        Log.d(TAG, "time offset: " + offset);
        // The test is strictly greater: with timeout 3000 and start 1000, an offset of 3000 at
        // time 4000 is not yet timed out, while 4001 is.
        return offset > timeout;
    }

    public static final Creator<StoredInfo> CREATOR = new Creator<StoredInfo>() {
        @Override
        public StoredInfo createFromParcel(Parcel in) {
            return new StoredInfo(in);
        }

        @Override
        public StoredInfo[] newArray(int size) {
            return new StoredInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "StoredInfo{" +
                "mMap=" + map.toString() +
                ", mIsPermanent=" + permanent +
                ", mTimeout=" + timeout +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: map, timeout, startTime, then
        // permanent as one byte.
        dest.writeMap(map);
        dest.writeLong(timeout);
        dest.writeLong(startTime);
        dest.writeByte((byte) (permanent ? 1 : 0));
    }

}
