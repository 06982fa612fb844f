/*
 * Carries the details of one ended connection (connection id, device info, error code and medium
 * type) across processes as a Parcelable. Instances are filled only through
 * DisconnectionInfoBuilder, since both constructors are private. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: device info, medium type, connection id,
 * error code.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * disconnectionInfo.
 */
public final class DisconnectionInfo implements Parcelable {
    public static final Creator<DisconnectionInfo> CREATOR = new Creator<DisconnectionInfo>() {
        @Override
        public DisconnectionInfo createFromParcel(Parcel in) {
            return new DisconnectionInfo(in);
        }

        @Override
        public DisconnectionInfo[] newArray(int size) {
            return new DisconnectionInfo[size];
        }
    };
    private String connectionId;
    private DeviceInfo deviceInfo;
    private int errCode;
    private int mediumType;

    private DisconnectionInfo() {
    }

    /**
     * The read order must mirror writeToParcel; swapping any two reads, such as reading
     * connectionId before mediumType, misaligns every value read after it.
     */
    private DisconnectionInfo(Parcel in) {
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mediumType = in.readInt();
        connectionId = in.readString();
        errCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public String getConnectionId() {
        return connectionId;
    }

    @NonNull
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getMediumType() {
        return mediumType;
    }

    @NonNull
    @Override
    public String toString() {
        return "DisconnectionInfo{"
                + "mDeviceInfo=" + deviceInfo
                + ", mMediumType=" + mediumType
                + ", mConnectionId=" + connectionId
                + ", mErrCode=" + errCode
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deviceInfo, flags);
        dest.writeInt(mediumType);
        dest.writeString(connectionId);
        dest.writeInt(errCode);
    }

    /** builder for disconnection info. */
    public static class DisconnectionInfoBuilder {
        /**
         * The builder wraps one instance and build returns that same object each time, so a setter
         * called after build changes what earlier callers already hold.
         */
        private final DisconnectionInfo info = new DisconnectionInfo();

        /** build disconnection info. */
        public DisconnectionInfo build() {
            return this.info;
        }

        /** set connection id. */
        public DisconnectionInfoBuilder setConnectionId(@NonNull String connectionId) {
            // Null is rejected here so the @NonNull getter holds for any id set through the
            // builder; an id that was never set stays null.
            Objects.requireNonNull(connectionId);
            info.connectionId = connectionId;
            return this;
        }

        /** set device info. */
        public DisconnectionInfoBuilder setDeviceInfo(@NonNull DeviceInfo deviceInfo) {
            Objects.requireNonNull(deviceInfo);
            info.deviceInfo = deviceInfo;
            return this;
        }

        /** set error code. */
        public DisconnectionInfoBuilder setErrCode(int errCode) {
            // Error and medium codes are stored as given, with no range check.
            info.errCode = errCode;
            return this;
        }

        /** set medium type. */
        public DisconnectionInfoBuilder setMediumType(int mediumType) {
            info.mediumType = mediumType;
            return this;
        }
    }
}
