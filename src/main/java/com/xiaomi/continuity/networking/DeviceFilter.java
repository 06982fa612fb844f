/*
 * Holds a list of device IDs to filter by and moves it across Parcels in the same framed layout as
 * BusinessServiceInfoV2. CREATOR reads a size int, a version int, then the list, and seeks past
 * the size when done. Instances come from the no-arg constructor or from Builder.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

import util.ParcelableUtil;

/**
 * 设备过滤器
 *
 */
public class DeviceFilter implements Parcelable {
    public static final int DEFAULT_VERSION = 0;

    public static final Creator<DeviceFilter> CREATOR
        = new Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel source) {
            int objectSize = source.readInt();
            // endPos is the position after the size int plus the size, e.g. 200 + 24 = 224;
            // jumping there skips anything left unread.
            int endPos = source.dataPosition() + objectSize;
            int version = source.readInt();
            DeviceFilter info = new DeviceFilter(source, version);
            source.setDataPosition(endPos);
            return info;
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };

    public List<String> deviceIdList;

    /**
     * 空构造
     */
    public DeviceFilter() {
    }

    public DeviceFilter(Parcel in, int version) {
        // createStringArrayList returns null when a null list was written, so deviceIdList can be
        // null after unparcelling.
        this.deviceIdList = in.createStringArrayList();
    }

    /**
     * Builder
     *
     */
    public static class Builder {
        /**
         * build returns this same instance each time, so calling setDeviceIdList after build
         * changes filters already handed out.
         */
        public final DeviceFilter mDeviceFilter = new DeviceFilter();

        /**
         * 设备ID列表
         *
         * @param deviceIdList deviceIdList 设备ID列表
         * @return Builder
         */
        public Builder setDeviceIdList(List<String> deviceIdList) {
            // The list is kept by reference, not copied.
            mDeviceFilter.deviceIdList = deviceIdList;
            return this;
        }

        /**
         * build
         *
         * @return device filter
         */
        public DeviceFilter build() {
            return mDeviceFilter;
        }
    }

    /**
     * getDeviceIdList
     *
     * @return deviceIdList
     */
    public List<String> getDeviceIdList() {
        return deviceIdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入版本号及设备ID列表
     */
    public final void writeFields(Parcel dest, Parcel out, int flags) {
        dest.writeInt(DEFAULT_VERSION);
        // The list follows the version because the Parcel constructor reads it right after CREATOR
        // has consumed the version.
        dest.writeStringList(deviceIdList);
    }

    @Override
    public String toString() {
        return "DeviceFilter{"
            + "mDeviceIdList='" + deviceIdList + '\''
            + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (out, outFlags) -> this.writeFields(dest, out,
            outFlags));
    }
}
