/*
 * Holds a set of confirmation fields (trust level, comparison number, app package and signature,
 * platform and medium types, user data, system data, a SystemDataRtm and device type) and carries
 * them through a Parcel. Writing emits the current format version and then every field in a fixed
 * order. Reading takes a size and a version, reads only the fields that version contains, then
 * jumps past the recorded size, so data from older or newer writers can be read. It also converts
 * to and from the smaller ConfirmInfo.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.weltara.SystemDataRtm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ParcelableUtil;

public class ConfirmInfoV2 implements Parcelable {
    @NonNull
    private String mAppPackage;
    @NonNull
    private String mAppSignature;
    @NonNull
    private String mComparisonNumber;
    private int mDevicePlatformType;
    private int mMediumType;
    @Nullable
    private String mUserData;
    @Nullable
    private byte[] mSystemData;
    @Nullable
    private SystemDataRtm mSysDataRtm;
    private int mDeviceType;
    private int mTrustLevel;

    /**
     * Each constant is the format version that first added the named field, and a reader compares
     * the incoming version against them. A new field must take the next number and be appended at
     * the end of both the write order and the read order.
     */
    private static final int verAddSystemData = 1;
    private static final int verAddSystemDataRtm = 2;
    private static final int verAddDeviceType = 3;

    /**
     * The version stamped on everything this class writes. It must be raised to the newest
     * constant whenever a field is added.
     */
    private static final int localVer = verAddDeviceType;

    public ConfirmInfoV2() {
    }

    public ConfirmInfoV2(int trustLevel,
                         @NonNull String comparisonNumber,
                         @NonNull String appPackage,
                         @NonNull String appSignature,
                         int devicePlatformType,
                         int mediumType,
                         @Nullable String userData,
                         @Nullable byte[] systemData) {
        // Chains with a null SystemDataRtm and a device type of 0.
        this(trustLevel, comparisonNumber, appPackage, appSignature,
                devicePlatformType, mediumType, userData, systemData, null, 0);
    }

    public ConfirmInfoV2(int trustLevel,
                         @NonNull String comparisonNumber,
                         @NonNull String appPackage,
                         @NonNull String appSignature,
                         int devicePlatformType,
                         int mediumType,
                         @Nullable String userData,
                         @Nullable byte[] systemData,
                         int deviceType) {
        this(trustLevel, comparisonNumber, appPackage, appSignature,
                devicePlatformType, mediumType, userData, systemData, null, deviceType);
    }

    public ConfirmInfoV2(int trustLevel,
                         @NonNull String comparisonNumber,
                         @NonNull String appPackage,
                         @NonNull String appSignature,
                         int devicePlatformType,
                         int mediumType,
                         @Nullable String userData,
                         @Nullable byte[] systemData,
                         @Nullable SystemDataRtm systemDataRtm,
                         int deviceType) {
        mTrustLevel = trustLevel;
        mComparisonNumber = comparisonNumber;
        mAppPackage = appPackage;
        mAppSignature = appSignature;
        mDevicePlatformType = devicePlatformType;
        mMediumType = mediumType;
        mUserData = userData;
        mSystemData = systemData;
        mSysDataRtm = systemDataRtm;
        mDeviceType = deviceType;
    }

    /**
     * Carries over only the six fields ConfirmInfo has. User data, system data and SystemDataRtm
     * become null, and device type becomes 0.
     */
    public ConfirmInfoV2(@NonNull ConfirmInfo confirmInfo) {
        this(confirmInfo.getTrustLevel(),
                confirmInfo.getComparisonNumber(),
                confirmInfo.getAppPackage(),
                confirmInfo.getAppSignature(),
                confirmInfo.getDevicePlatformType(),
                confirmInfo.getMediumType(),
                null,
                null);
    }

    /**
     * Reads fields in the order writeToParcel writes them. CREATOR has already consumed the size
     * and version, and the caller must pass the version read from the stream.
     */
    public ConfirmInfoV2(Parcel in, int version) {
        mTrustLevel = in.readInt();
        mComparisonNumber = in.readString();
        mAppPackage = in.readString();
        mAppSignature = in.readString();
        mDevicePlatformType = in.readInt();
        mMediumType = in.readInt();
        mUserData = in.readString();

        // Optional fields are read only if the writer's version includes them. For example,
        // version 2 reads the system data and the SystemDataRtm but not the device type, which
        // falls back to 0. Version 0 leaves both system fields null.
        if (version >= verAddSystemData) {
            mSystemData = in.createByteArray();
        }
        if (version >= verAddSystemDataRtm) {
            mSysDataRtm = in.readParcelable(SystemDataRtm.class.getClassLoader());
        }
        if (version >= verAddDeviceType) {
            mDeviceType = in.readInt();
        } else {
            mDeviceType = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public @NonNull String getAppPackage() {
        return mAppPackage;
    }

    public @NonNull String getAppSignature() {
        return mAppSignature;
    }

    public @NonNull String getComparisonNumber() {
        return mComparisonNumber;
    }

    public int getDevicePlatformType() {
        return mDevicePlatformType;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getMediumType() {
        return mMediumType;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    public @Nullable String getUserData() {
        return mUserData;
    }

    /**
     * The only setter; every other field is fixed once the object is constructed.
     */
    public void setUserData(String userData) {
        mUserData = userData;
    }

    /**
     * Drops user data, system data, SystemDataRtm and device type, so a round trip through
     * ConfirmInfo loses them.
     */
    public ConfirmInfo toConfirmInfo() {
        return new ConfirmInfo(
                mTrustLevel,
                mComparisonNumber,
                mAppPackage,
                mAppSignature,
                mDevicePlatformType,
                mMediumType);
    }

    public static final Parcelable.Creator<ConfirmInfoV2> CREATOR =
            new Parcelable.Creator<ConfirmInfoV2>() {

        @Override
        public ConfirmInfoV2 createFromParcel(Parcel source) {
            // The size is measured from just after the size int itself, so basePoint marks where
            // the version begins.
            int size = source.readInt();
            int basePoint = source.dataPosition();
            int version = source.readInt();
            ConfirmInfoV2 confirmInfo = new ConfirmInfoV2(source, version);
            // Moving to basePoint + size skips any trailing fields that a newer writer appended
            // and this reader does not know. This leaves the Parcel positioned at whatever follows
            // this object.
            source.setDataPosition(basePoint + size);
            return confirmInfo;
        }

        @Override
        public ConfirmInfoV2[] newArray(int size) {
            return new ConfirmInfoV2[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (out, f) -> {
            // The version comes first in the body, and each field follows in the order the Parcel
            // constructor reads them. Reordering either side would misread every later field.
            dest.writeInt(localVer);
            dest.writeInt(mTrustLevel);
            dest.writeString(mComparisonNumber);
            dest.writeString(mAppPackage);
            dest.writeString(mAppSignature);
            dest.writeInt(mDevicePlatformType);
            dest.writeInt(mMediumType);
            dest.writeString(mUserData);
            dest.writeByteArray(mSystemData);
            dest.writeParcelable(mSysDataRtm, f);
            dest.writeInt(mDeviceType);
        });
    }
}
