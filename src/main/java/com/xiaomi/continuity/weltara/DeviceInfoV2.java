/*
 * Wraps a DeviceInfo and adds device state values (screen, Wi-Fi switch and connection, BLE and
 * Lyra), sending them in a versioned, length-framed parcel. writeToParcel hands its body to
 * ParcelableUtil.writeWithLength; that body is the local version number, then the DeviceInfo
 * fields, then the added ints. CREATOR reads a leading length and the sender's version, lets the
 * private constructor read only the fields that version includes, then moves the parcel position
 * to the end of the framed block. Getters for DeviceInfo fields delegate to the wrapped object,
 * and DeviceInfoV2Builder gathers those fields in a DeviceInfoBuilder and attaches the result only
 * in build.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import util.ParcelableUtil;

import java.util.Objects;

public final class DeviceInfoV2 implements Parcelable {
    /**
     * Version number written at the head of every parcel body this class produces.
     */
    private static final int mLocalVer = 4;
    /**
     * The first sender version whose body carries the four switch and status ints after the screen
     * state.
     */
    private static final int verAddDeviceEvnStates = 4;
    /**
     * Shared with whoever supplied it; getDeviceInfo returns this same object.
     */
    private DeviceInfo mDeviceInfo;
    private int mScreenState;
    private int mWifiSwitch;
    private int mWifiConnectStatus;
    private int mBleSwitch;
    private int mLyraSwitch;

    /**
     * The wrapped DeviceInfo is read first because the writer nests its fields before the added
     * ints.
     */
    private DeviceInfoV2(Parcel parcel, int remoteVer) {
        mDeviceInfo = new DeviceInfo(parcel);

        mScreenState = parcel.readInt();
        // A sender below version 4 stops after the screen state, so the four later fields keep
        // their default 0; for example, remoteVer 3 reads mScreenState only.
        if (remoteVer >= verAddDeviceEvnStates) {
            mWifiSwitch = parcel.readInt();
            mWifiConnectStatus = parcel.readInt();
            mBleSwitch = parcel.readInt();
            mLyraSwitch = parcel.readInt();
        }
    }

    /**
     * The placeholder DeviceInfo is replaced when DeviceInfoV2Builder.build runs.
     */
    private DeviceInfoV2() {
        mDeviceInfo = new DeviceInfo();
    }

    /**
     * Throws NullPointerException on null, so every public instance wraps a DeviceInfo.
     */
    public DeviceInfoV2(@NonNull DeviceInfo deviceInfo) {
        Objects.requireNonNull(deviceInfo);
        mDeviceInfo = deviceInfo;
    }

    public int getBleSwitch() {
        return mBleSwitch;
    }

    public int getCapability() {
        return mDeviceInfo.getCapability();
    }

    public int getCapabilityV2() {
        return mDeviceInfo.getCapabilityV2();
    }

    public int getConnectMediumTypes() {
        return mDeviceInfo.getConnectMediumTypes();
    }

    @NonNull
    public String getDeviceId() {
        return mDeviceInfo.getDeviceId();
    }

    @NonNull
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public String getDeviceName() {
        return mDeviceInfo.getDeviceName();
    }

    public int getDeviceType() {
        return mDeviceInfo.getDeviceType();
    }

    public int getDiscoveryMediumTypes() {
        return mDeviceInfo.getDiscoveryMediumTypes();
    }

    public int getGroupId() {
        return mDeviceInfo.getGroupId();
    }

    public boolean getIsCutOff() {
        return mDeviceInfo.getIsCutOff();
    }

    public int getLyraSwitch() {
        return mLyraSwitch;
    }

    public long getNoGroupId() {
        return mDeviceInfo.getNoGroupId();
    }

    public int getScreenState() {
        return mScreenState;
    }

    public String getUidHash() {
        return mDeviceInfo.getUidHash();
    }

    public int getWifiConnectStatus() {
        return mWifiConnectStatus;
    }

    public int getWifiSwitch() {
        return mWifiSwitch;
    }

    @Override
    @NonNull
    public String toString() {
        // Flattens the wrapped DeviceInfo fields and the state fields into one string, printing
        // ids and masks as hex followed by decimal.
        return "DeviceInfoV2{"
                + "mDeviceType=" + mDeviceInfo.getDeviceType()
                + ", mDeviceName='" + mDeviceInfo.getDeviceName() + '\''
                + ", mDeviceId='" + mDeviceInfo.getDeviceId() + '\''
                + ", mUidHash=" + mDeviceInfo.getUidHash()
                + ", mGroupId=0x" + Integer.toHexString(mDeviceInfo.getGroupId())
                + "(" + mDeviceInfo.getGroupId() + ")"
                + ", mNoGroupId=0x" + Long.toHexString(mDeviceInfo.getNoGroupId())
                + "(" + mDeviceInfo.getNoGroupId() + ")"
                + ", mDiscMediumTypes=0x" + Integer.toHexString(
                        mDeviceInfo.getDiscoveryMediumTypes())
                + "(" + mDeviceInfo.getDiscoveryMediumTypes() + ")"
                + ", mConnMediumTypes=0x" + Integer.toHexString(
                        mDeviceInfo.getConnectMediumTypes())
                + "(" + mDeviceInfo.getConnectMediumTypes() + ")"
                + ", mIsCutOff=" + mDeviceInfo.getIsCutOff()
                + ", mCapability=" + mDeviceInfo.getCapability()
                + ", mCapabilityV2=" + mDeviceInfo.getCapabilityV2()
                + ", mScreenState=" + mScreenState
                + ", mWifiSwitch=" + mWifiSwitch
                + ", mWifiConnectStatus=" + mWifiConnectStatus
                + ", mBleSwitch=" + mBleSwitch
                + ", mLyraSwitch=" + mLyraSwitch
                + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // The lambda fills the body framed by writeWithLength; CREATOR expects a length int in
        // front of that body.
        ParcelableUtil.writeWithLength(parcel, i, (dest, flags) -> {
            // Written first so the reader can choose which fields to read before parsing the rest.
            parcel.writeInt(mLocalVer);
            // Writes the DeviceInfo fields inline, in the order its reading constructor expects.
            mDeviceInfo.writeToParcel(parcel, i);
            parcel.writeInt(mScreenState);
            parcel.writeInt(mWifiSwitch);
            parcel.writeInt(mWifiConnectStatus);
            parcel.writeInt(mBleSwitch);
            parcel.writeInt(mLyraSwitch);
        });
    }

    /**
     * Static setters change the given instance in place and are used by DeviceInfoV2Builder.
     */
    public static void setBleSwitch(DeviceInfoV2 deviceInfoV2, int bleSwitch) {
        deviceInfoV2.mBleSwitch = bleSwitch;
    }

    /**
     * Replaces the wrapped object without a null check, unlike the public constructor.
     */
    public static void setDeviceInfo(DeviceInfoV2 deviceInfoV2, DeviceInfo deviceInfo) {
        deviceInfoV2.mDeviceInfo = deviceInfo;
    }

    public static void setLyraSwitch(DeviceInfoV2 deviceInfoV2, int lyraSwitch) {
        deviceInfoV2.mLyraSwitch = lyraSwitch;
    }

    public static void setScreenState(DeviceInfoV2 deviceInfoV2, int screenState) {
        deviceInfoV2.mScreenState = screenState;
    }

    public static void setWifiConnectStatus(DeviceInfoV2 deviceInfoV2, int wifiConnectStatus) {
        deviceInfoV2.mWifiConnectStatus = wifiConnectStatus;
    }

    public static void setWifiSwitch(DeviceInfoV2 deviceInfoV2, int wifiSwitch) {
        deviceInfoV2.mWifiSwitch = wifiSwitch;
    }

    public static final Creator<DeviceInfoV2> CREATOR = new Creator<>() {
        @Override
        public DeviceInfoV2 createFromParcel(Parcel source) {
            // Length of the framed body, and the reference point for skipping past it.
            int len = source.readInt();
            // Position just after the length, where the body begins; the end of the block is
            // computed from here.
            int pos = source.dataPosition();

            // Version of the sender, used by the constructor to decide whether the switch and
            // status fields are present.
            int remoteVer = source.readInt();
            DeviceInfoV2 deviceInfoV2 = new DeviceInfoV2(source, remoteVer);

            // Jumps to the end of the block whatever was read, so trailing fields from a newer
            // sender are skipped and the next value in the parcel is read from the right place;
            // for example, a 60-byte body starting at position 8 always leaves the position at 68.
            source.setDataPosition(pos + len);
            return deviceInfoV2;
        }

        @Override
        public DeviceInfoV2[] newArray(int size) {
            return new DeviceInfoV2[size];
        }
    };

    public static class DeviceInfoV2Builder {
        /**
         * Receives the state fields directly through the static setters.
         */
        public final DeviceInfoV2 deviceInfoV2;
        /**
         * Collects the DeviceInfo fields until build attaches its result.
         */
        public final DeviceInfo.DeviceInfoBuilder deviceInfoBuilder;

        public DeviceInfoV2Builder() {
            deviceInfoV2 = new DeviceInfoV2();
            deviceInfoBuilder = new DeviceInfo.DeviceInfoBuilder();
        }

        /**
         * 设置蓝牙开关状态
         */
        public DeviceInfoV2Builder setBleSwitch(int bleSwitch) {
            DeviceInfoV2.setBleSwitch(deviceInfoV2, bleSwitch);
            return this;
        }

        /**
         * 设置设备能力
         */
        public DeviceInfoV2Builder setCapability(int capability) {
            deviceInfoBuilder.setCapability(capability);
            return this;
        }

        /**
         * 设置设备能力扩展位图
         */
        public DeviceInfoV2Builder setCapabilityV2(int capabilityV2) {
            deviceInfoBuilder.setCapabilityV2(capabilityV2);
            return this;
        }

        /**
         * 设置设备支持的连接方式
         */
        public DeviceInfoV2Builder setConnectMediumTypes(
                int connectMediumTypes) {
            deviceInfoBuilder.setConnectMediumTypes(connectMediumTypes);
            return this;
        }

        /**
         * 设置设备ID
         */
        public DeviceInfoV2Builder setDeviceId(@NonNull String deviceId) {
            deviceInfoBuilder.setDeviceId(deviceId);
            return this;
        }

        /**
         * 设置设备名称
         */
        public DeviceInfoV2Builder setDeviceName(String deviceName) {
            deviceInfoBuilder.setDeviceName(deviceName);
            return this;
        }

        /**
         * 设置设备类型
         */
        public DeviceInfoV2Builder setDeviceType(int deviceType) {
            deviceInfoBuilder.setDeviceType(deviceType);
            return this;
        }

        /**
         * 设置设备支持的发现方式
         */
        public DeviceInfoV2Builder setDiscoveryMediumTypes(
                int discoveryMediumTypes) {
            deviceInfoBuilder.setDiscoveryMediumTypes(discoveryMediumTypes);
            return this;
        }

        /**
         * 设置同组号
         */
        public DeviceInfoV2Builder setGroupId(int groupId) {
            deviceInfoBuilder.setGroupId(groupId);
            return this;
        }

        /**
         * 设置IsCutOff标志
         */
        public DeviceInfoV2Builder setIsCutOff(boolean isCutOff) {
            deviceInfoBuilder.setIsCutOff(isCutOff);
            return this;
        }

        /**
         * 设置Lyra开关状态
         */
        public DeviceInfoV2Builder setLyraSwitch(int lyraSwitch) {
            DeviceInfoV2.setLyraSwitch(deviceInfoV2, lyraSwitch);
            return this;
        }

        /**
         * 设置免组网号
         */
        public DeviceInfoV2Builder setNoGroupId(long noGroupId) {
            deviceInfoBuilder.setNoGroupId(noGroupId);
            return this;
        }

        /**
         * 设置屏幕状态
         */
        public DeviceInfoV2Builder setScreenState(int screenState) {
            DeviceInfoV2.setScreenState(deviceInfoV2, screenState);
            return this;
        }

        /**
         * 设置UID哈希
         */
        public DeviceInfoV2Builder setUidHash(@NonNull String uidHash) {
            // Checks for null here, and the inner builder checks again.
            Objects.requireNonNull(uidHash);
            deviceInfoBuilder.setUidHash(uidHash);
            return this;
        }

        /**
         * 设置Wi-Fi连接状态
         */
        public DeviceInfoV2Builder setWifiConnectStatus(int wifiConnectStatus) {
            DeviceInfoV2.setWifiConnectStatus(deviceInfoV2, wifiConnectStatus);
            return this;
        }

        /**
         * 设置Wi-Fi开关状态
         */
        public DeviceInfoV2Builder setWifiSwitch(int wifiSwitch) {
            DeviceInfoV2.setWifiSwitch(deviceInfoV2, wifiSwitch);
            return this;
        }

        /**
         * 创建DeviceInfoV2
         */
        public DeviceInfoV2 build() {
            // Attaches the inner builder's DeviceInfo, which is the same object every time;
            // repeated build calls return the same DeviceInfoV2, so later setter calls still
            // change it.
            DeviceInfoV2.setDeviceInfo(deviceInfoV2, deviceInfoBuilder.build());
            return deviceInfoV2;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
