/*
 * Holds one device's identity, discovery and connection data and carries it across process
 * boundaries as a Parcelable. Instances are filled either from a Parcel, by reading fields in a
 * fixed order that writeToParcel mirrors, or through DeviceInfoBuilder, which writes each field
 * through the static setters on one shared instance. Medium types are bit masks:
 * isSupportWifiAware tests one bit of the connection mask, and toString prints both masks in hex
 * and decimal.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class DeviceInfo implements Parcelable {
    private int mDeviceType;
    private String mDeviceName;
    private String mDeviceId;
    private String mUidHash;
    private int mGroupId;
    private long mNoGroupId;
    /**
     * Bit mask of discovery media, printed in hex by toString.
     */
    private int mDiscMediumTypes;
    /**
     * Bit mask of connection media; isSupportConnMedium tests single bits of it.
     */
    private int mConnMediumTypes;
    private boolean mIsCutOff;
    private int mCapability;
    private int mCapabilityV2;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other shifts every later field onto the wrong bytes.
     */
    public DeviceInfo(Parcel parcel) {
        mDeviceType = parcel.readInt();
        mDeviceName = parcel.readString();
        mDeviceId = parcel.readString();
        mUidHash = parcel.readString();
        mGroupId = parcel.readInt();
        mNoGroupId = parcel.readLong();
        mDiscMediumTypes = parcel.readInt();
        mConnMediumTypes = parcel.readInt();
        // The flag travels as one byte, and any nonzero byte reads as true.
        mIsCutOff = parcel.readByte() != 0;
    }

    /**
     * Leaves every field at its Java default (0, false or null) for the builder to fill.
     */
    public DeviceInfo() {
    }

    public int getCapability() {
        return mCapability;
    }

    public int getCapabilityV2() {
        return mCapabilityV2;
    }

    public int getConnectMediumTypes() {
        return mConnMediumTypes;
    }

    @NonNull
    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getDiscoveryMediumTypes() {
        return mDiscMediumTypes;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public boolean getIsCutOff() {
        return mIsCutOff;
    }

    public long getNoGroupId() {
        return mNoGroupId;
    }

    public String getUidHash() {
        return mUidHash;
    }

    /**
     * 是否包含支持Wifi Aware连接能力
     */
    public boolean isSupportWifiAware() {
        // Tests bit 0x1000 of the connection mask, for example 0x1001 gives true and 0x0001 gives
        // false.
        return isSupportConnMedium(4096);
    }

    private boolean isSupportConnMedium(int connectMediumType) {
        // True when any bit of the given mask is also set in mConnMediumTypes, so a mask with
        // several bits passes if just one matches.
        return (connectMediumType & mConnMediumTypes) != 0;
    }

    @Override
    @NonNull
    public String toString() {
        // Each mask is printed twice, hex then decimal, for example 0x1001(4097).
        return "DeviceInfo{"
                + "mDeviceType=" + mDeviceType
                + ", mDeviceName='" + mDeviceName + '\''
                + ", mDeviceId='" + mDeviceId + '\''
                + ", mUidHash=" + mUidHash
                + ", mDiscMediumTypes=0x" + Integer.toHexString(mDiscMediumTypes)
                + "(" + mDiscMediumTypes + ")"
                + ", mConnMediumTypes=0x" + Integer.toHexString(mConnMediumTypes)
                + "(" + mConnMediumTypes + ")"
                + ", mIsCutOff=" + mIsCutOff
                + ", mCapability=" + mCapability
                + ", mCapabilityV2=" + mCapabilityV2
                + '}';
    }

    /**
     * Static setters change the given instance in place; DeviceInfoBuilder uses them to fill its
     * single instance.
     */
    public static void setCapability(DeviceInfo deviceInfo, int capability) {
        deviceInfo.mCapability = capability;
    }

    public static void setCapabilityV2(DeviceInfo deviceInfo, int capabilityV2) {
        deviceInfo.mCapabilityV2 = capabilityV2;
    }

    public static void setConnectMediumTypes(DeviceInfo deviceInfo, int connectMediumTypes) {
        deviceInfo.mConnMediumTypes = connectMediumTypes;
    }

    public static void setDeviceId(DeviceInfo deviceInfo, String deviceId) {
        deviceInfo.mDeviceId = deviceId;
    }

    public static void setDeviceName(DeviceInfo deviceInfo, String deviceName) {
        deviceInfo.mDeviceName = deviceName;
    }

    public static void setDeviceType(DeviceInfo deviceInfo, int deviceType) {
        deviceInfo.mDeviceType = deviceType;
    }

    public static void setDiscoveryMediumTypes(DeviceInfo deviceInfo,
            int discoveryMediumTypes) {
        deviceInfo.mDiscMediumTypes = discoveryMediumTypes;
    }

    public static void setGroupId(DeviceInfo deviceInfo, int groupId) {
        deviceInfo.mGroupId = groupId;
    }

    public static void setIsCutOff(DeviceInfo deviceInfo, boolean isCutOff) {
        deviceInfo.mIsCutOff = isCutOff;
    }

    public static void setNoGroupId(DeviceInfo deviceInfo, long noGroupId) {
        deviceInfo.mNoGroupId = noGroupId;
    }

    public static void setUidHash(DeviceInfo deviceInfo, String uidHash) {
        deviceInfo.mUidHash = uidHash;
    }

    /**
     * Android needs this public static CREATOR to rebuild instances; it hands the parcel straight
     * to the reading constructor.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * 构造DeviceInfo
     */
    public static class DeviceInfoBuilder {
        /**
         * The one instance that every setter changes and that build returns.
         */
        public final DeviceInfo deviceInfo;

        public DeviceInfoBuilder() {
            deviceInfo = new DeviceInfo();
        }

        /**
         * 设置设备能力
         */
        public DeviceInfoBuilder setCapability(int capability) {
            DeviceInfo.setCapability(deviceInfo, capability);
            return this;
        }

        /**
         * 设置设备能力扩展位图
         */
        public DeviceInfoBuilder setCapabilityV2(int capabilityV2) {
            DeviceInfo.setCapabilityV2(deviceInfo, capabilityV2);
            return this;
        }

        /**
         * 设置设备支持的连接方式
         */
        public DeviceInfoBuilder setConnectMediumTypes(int connectMediumTypes) {
            DeviceInfo.setConnectMediumTypes(deviceInfo, connectMediumTypes);
            return this;
        }

        /**
         * 设置设备ID
         */
        public DeviceInfoBuilder setDeviceId(@NonNull String deviceId) {
            // Throws NullPointerException at once, so a null device id is rejected when it is set
            // rather than later.
            Objects.requireNonNull(deviceId);
            DeviceInfo.setDeviceId(deviceInfo, deviceId);
            return this;
        }

        /**
         * 设置设备名称
         */
        public DeviceInfoBuilder setDeviceName(String deviceName) {
            DeviceInfo.setDeviceName(deviceInfo, deviceName);
            return this;
        }

        /**
         * 设置设备类型
         */
        public DeviceInfoBuilder setDeviceType(int deviceType) {
            DeviceInfo.setDeviceType(deviceInfo, deviceType);
            return this;
        }

        /**
         * 设置设备支持的发现方式
         */
        public DeviceInfoBuilder setDiscoveryMediumTypes(int discoveryMediumTypes) {
            DeviceInfo.setDiscoveryMediumTypes(deviceInfo, discoveryMediumTypes);
            return this;
        }

        /**
         * 设置同组号
         */
        public DeviceInfoBuilder setGroupId(int groupId) {
            DeviceInfo.setGroupId(deviceInfo, groupId);
            return this;
        }

        /**
         * 设置IsCutOff标志
         */
        public DeviceInfoBuilder setIsCutOff(boolean isCutOff) {
            DeviceInfo.setIsCutOff(deviceInfo, isCutOff);
            return this;
        }

        /**
         * 设置免组网号
         */
        public DeviceInfoBuilder setNoGroupId(long noGroupId) {
            DeviceInfo.setNoGroupId(deviceInfo, noGroupId);
            return this;
        }

        /**
         * 设置UID哈希
         */
        public DeviceInfoBuilder setUidHash(@NonNull String uidHash) {
            // Throws NullPointerException on a null hash, the same rule as for the device id.
            Objects.requireNonNull(uidHash);
            DeviceInfo.setUidHash(deviceInfo, uidHash);
            return this;
        }

        /**
         * 创建DeviceInfo
         */
        public DeviceInfo build() {
            // Returns the same object each time, not a copy, so any setter called after build
            // still changes the DeviceInfo already handed out.
            return deviceInfo;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the reading constructor field for field; DeviceInfoV2 writes
        // this same sequence nested inside its own parcel body.
        parcel.writeInt(mDeviceType);
        parcel.writeString(mDeviceName);
        parcel.writeString(mDeviceId);
        parcel.writeString(mUidHash);
        parcel.writeInt(mGroupId);
        parcel.writeLong(mNoGroupId);
        parcel.writeInt(mDiscMediumTypes);
        parcel.writeInt(mConnMediumTypes);
        // The boolean is written as 1 or 0 because it is read back with readByte.
        parcel.writeByte(mIsCutOff ? (byte) 1 : 0);
    }
}
