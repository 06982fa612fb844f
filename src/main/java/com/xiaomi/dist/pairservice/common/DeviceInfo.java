/*
 * Immutable value holding a device's id, name, type string and an integer state, which can be
 * passed between processes as a Parcelable. The Parcel constructor reads three strings and then an
 * int in the same order that writeToParcel writes them, so the two methods must change together.
 */
package com.xiaomi.dist.pairservice.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class DeviceInfo implements Parcelable {

    /**
     * The framework rebuilds instances through this; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an empty array.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    @NonNull
    public final String deviceId;
    @NonNull
    public final String deviceName;
    @NonNull
    public final String deviceType;
    public final int state;

    public DeviceInfo(@NonNull String deviceId, @NonNull String deviceName, @NonNull String deviceType, int state) {
        // These null checks reject null strings at construction, so the @NonNull getters hold for
        // every instance built this way.
        this.deviceId = Objects.requireNonNull(deviceId);
        this.deviceName = Objects.requireNonNull(deviceName);
        this.deviceType = Objects.requireNonNull(deviceType);
        this.state = state;
    }

    public DeviceInfo(Parcel source) {
        // A null string in the parcel throws NullPointerException here instead of producing an
        // instance with a null field.
        deviceId = Objects.requireNonNull(source.readString());
        deviceName = Objects.requireNonNull(source.readString());
        deviceType = Objects.requireNonNull(source.readString());
        state = source.readInt();
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    public String getDeviceName() {
        return deviceName;
    }

    @NonNull
    public String getDeviceType() {
        return deviceType;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are written, since only strings
        // and an int go into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeInt(state);
    }
}
