/*
 * Holds a trusted device's identity together with its type and bit-set fields, and carries it
 * across processes as a Parcelable. Medium and trust values are int bit sets tested by masking,
 * and a type value may sit in the top 8 bits, where extractTypeByte reads it. The Parcel
 * constructor and writeToParcel use the same field order: id, type, name, mediums, trust. equals
 * and hashCode cover all five fields, so instances can be compared after a round trip.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * 已信任设备信息
 */
public class TrustedDeviceInfo implements Parcelable {
    /**
     * Value that means no medium bit matched, compared against in hasMediumType.
     */
    public static final int NO_MEDIUM = 0;

    public static final int TYPE_SHIFT = 24;

    /**
     * Selects bits 24 to 31: 0xFF << 24 is 0xFF000000, which is a negative int.
     */
    public static final int TYPE_MASK = 0xFF << TYPE_SHIFT;

    public static final int TRUSTED_ONE = 1;

    public static final int TRUSTED_TWO = 2;

    public static final int DEVICE_TYPE_0 = 0;

    public static final int DEVICE_TYPE_1 = 1;

    public static final int DEVICE_TYPE_2 = 2;

    public static final int DEVICE_TYPE_3 = 3;

    public static final int DEVICE_TYPE_4 = 4;

    public static final int DEVICE_TYPE_5 = 5;

    public static final int DEVICE_TYPE_6 = 6;

    public static final int DEVICE_TYPE_7 = 7;

    /**
     * Source-retention annotations such as this one are checked by lint only; nothing enforces
     * them at run time.
     */
    @IntDef(value = {
            DEVICE_TYPE_0,
            DEVICE_TYPE_1,
            DEVICE_TYPE_2,
            DEVICE_TYPE_3,
            DEVICE_TYPE_4,
            DEVICE_TYPE_5,
            DEVICE_TYPE_6,
            DEVICE_TYPE_7,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceTypeDef {

    }

    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int CODE_10 = 10;

    public static final int CODE_11 = 11;

    public static final int CODE_12 = 12;

    public static final int CODE_21 = 21;

    public static final int CODE_19 = 19;

    public static final int CODE_18 = 18;

    public static final int CODE_16 = 16;

    public static final int CODE_20 = 20;

    public static final int CODE_17 = 17;

    public static final int CODE_15 = 15;

    public static final int CODE_14 = 14;

    public static final int CODE_13 = 13;

    /**
     * These four values are (1 << 24) plus 4, 2, 1 and 3, so each carries type byte 1 in the top 8
     * bits and extractTypeByte returns 1 for each.
     */
    public static final int CODE_16777220 = 16777220;

    public static final int CODE_16777218 = 16777218;

    public static final int CODE_16777217 = 16777217;

    public static final int CODE_16777219 = 16777219;

    @IntDef(value = {
            MEDIUM_FLAG_ONE,
            MEDIUM_BIT_8,
            MEDIUM_BIT_2,
            MEDIUM_BIT_32,
            MEDIUM_BIT_128,
            MEDIUM_BIT_262144,
            MEDIUM_BIT_65536
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumTypeDef {

    }

    /**
     * Each medium value is a single bit, so several can be ORed together into mediumTypes.
     */
    public static final int MEDIUM_FLAG_ONE = 1;

    /**
     * (1 << 1) = 2
     */
    public static final int MEDIUM_BIT_2 = 2;

    /**
     * (1 << 3) = 8
     */
    public static final int MEDIUM_BIT_8 = 8;

    /**
     * (1 << 5) = 32
     */
    public static final int MEDIUM_BIT_32 = 32;


    /**
     * (1 << 7) = 128
     */
    public static final int MEDIUM_BIT_128 = 128;

    /**
     * (1 << 16) = 65536
     */
    public static final int MEDIUM_BIT_65536 = 65536;


    /**
     * (1 << 18) = 262144
     */
    public static final int MEDIUM_BIT_262144 = 262144;


    /**
     * 类型值存放在高8位，取出时应调用extractTypeByte方法
     */
    @IntDef(value = {
            TRUSTED_ONE,
            TRUSTED_TWO,
            CODE_8,
            CODE_9,
            CODE_10,
            CODE_11,
            CODE_12,
            CODE_13,
            CODE_14,
            CODE_15,
            CODE_16,
            CODE_17,
            CODE_18,
            CODE_19,
            CODE_20,
            CODE_21,
            CODE_16777217,
            CODE_16777218,
            CODE_16777219
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrustedTypeDef {

    }

    /**
     * Value that means no trust bit matched, compared against in hasTrustedType.
     */
    public static final int TRUSTED_NONE = 0;

    public int deviceType;

    public String deviceId;

    public String deviceName;

    /**
     * Bit set of MEDIUM_* values, tested by the hasMedium methods.
     */
    public int mediumTypes;

    /**
     * Trust bits, which may also carry a type value in the top 8 bits that extractTypeByte reads.
     */
    public int trustedTypes;

    public TrustedDeviceInfo() {
    }


    /**
     * copy构造
     *
     * @param trustedDeviceInfo deviceInfo
     */
    public TrustedDeviceInfo(TrustedDeviceInfo trustedDeviceInfo) {
        // Copies field by field, sharing the String references; a null argument throws
        // NullPointerException.
        this.deviceId = trustedDeviceInfo.deviceId;
        this.deviceType = trustedDeviceInfo.deviceType;
        this.deviceName = trustedDeviceInfo.deviceName;
        this.mediumTypes = trustedDeviceInfo.mediumTypes;
        this.trustedTypes = trustedDeviceInfo.trustedTypes;
    }

    /**
     * Reads in the order writeToParcel writes: string, int, string, int, int. Changing one side
     * alone shifts and corrupts every later field.
     */
    public TrustedDeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.mediumTypes = in.readInt();
        this.trustedTypes = in.readInt();
    }

    /**
     * 提取每一个 trustedType 的高8位值
     *
     * @param trustedType 32位的trustType
     * @return 高八位的值
     */
    public static int extractTypeByte(int trustedType) {
        // Keeps only the top byte and shifts it down; for example, 16777218 (0x01000002) gives 1.
        return ((trustedType & TYPE_MASK) >> TYPE_SHIFT);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // TrustedDeviceInfo. The strings are compared null-safely.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrustedDeviceInfo that = (TrustedDeviceInfo) o;

        return deviceType == that.deviceType && mediumTypes == that.mediumTypes
                && trustedTypes == that.trustedTypes && Objects.equals(deviceId, that.deviceId)
                && Objects.equals(deviceName, that.deviceName);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash(deviceId, deviceType, deviceName, mediumTypes, trustedTypes);
    }

    public @DeviceTypeDef int getDeviceType() {
        return deviceType;
    }

    public @MediumTypeDef int getMediumTypes() {
        return mediumTypes;
    }

    public @TrustedTypeDef int getTrustedTypes() {
        return trustedTypes;
    }

    /**
     * True only when bit 1 (value 2) is set; for this single bit it agrees with
     * hasMediumType(MEDIUM_BIT_2).
     */
    public boolean hasMediumFlag2() {
        return (mediumTypes & MEDIUM_BIT_2) == MEDIUM_BIT_2;
    }

    /**
     * Returns true if this TrustedDeviceInfo has the flag  mediumType
     *
     * @param mediumType mediumType
     * @return true => contains
     */
    public boolean hasMediumType(@MediumTypeDef int mediumType) {
        // True when any bit of the argument is present, so a combined mask such as MEDIUM_BIT_2 |
        // MEDIUM_BIT_32 matches if either bit is set. An argument of 0 gives false.
        return (mediumType & this.mediumTypes) != NO_MEDIUM;
    }

    /**
     * Like hasMediumFlag2, this check and the other fixed-flag checks test one exact bit.
     */
    public boolean hasMediumFlag32() {
        return (mediumTypes & MEDIUM_BIT_32) == MEDIUM_BIT_32;
    }

    public boolean hasMediumFlag262144() {
        return (mediumTypes & MEDIUM_BIT_262144) == MEDIUM_BIT_262144;
    }

    public boolean hasMediumFlag65536() {
        return (mediumTypes & MEDIUM_BIT_65536) == MEDIUM_BIT_65536;
    }

    /**
     * Returns true if this TrustedDeviceInfo has the flag  trustedType
     *
     * @param trustedType TrustedType
     * @return true => contains
     */
    public boolean hasTrustedType(@TrustedTypeDef int trustedType) {
        // Any shared bit counts: trustedTypes 3 (TRUSTED_ONE | TRUSTED_TWO) gives true for
        // TRUSTED_TWO, and an argument of 0 gives false.
        return (trustedType & this.trustedTypes) != TRUSTED_NONE;
    }

    public boolean hasMediumFlag128() {
        return (mediumTypes & MEDIUM_BIT_128) == MEDIUM_BIT_128;
    }


    @Override
    public String toString() {
        return "TrustedDeviceInfo{"
                + "mDeviceId='" + deviceId + '\''
                + ", mDeviceType=" + deviceType
                + ", mDeviceName='" + deviceName + '\''
                + ", mMediumTypes=" + mediumTypes
                + ", mTrustedTypes=" + trustedTypes
                + '}';
    }

    /**
     * 设置设备唯一标识
     *
     * @param deviceId 设备唯一标识
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Field order here must stay identical to the Parcel constructor.
        dest.writeString(this.deviceId);
        dest.writeInt(this.deviceType);
        dest.writeString(this.deviceName);
        dest.writeInt(this.mediumTypes);
        dest.writeInt(this.trustedTypes);
    }

    /**
     * 设置设备类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(int deviceType) {
        // Any int is stored; the DEVICE_TYPE_* values are checked only by lint, through
        // @DeviceTypeDef.
        this.deviceType = deviceType;
    }

    /**
     * 设置服务介质类型
     *
     * @param mediumTypes 服务介质类型
     */
    public void setMediumTypes(int mediumTypes) {
        this.mediumTypes = mediumTypes;
    }

    /**
     * 设置信任类型
     *
     * @param trustedTypes 信任类型
     */
    public void setTrustedTypes(int trustedTypes) {
        this.trustedTypes = trustedTypes;
    }

    /**
     * Passed to readParcelable by the callback stub, and createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<TrustedDeviceInfo> CREATOR =
            new Creator<TrustedDeviceInfo>() {
                @Override
                public TrustedDeviceInfo createFromParcel(Parcel in) {
                    return new TrustedDeviceInfo(in);
                }

                @Override
                public TrustedDeviceInfo[] newArray(int size) {
                    return new TrustedDeviceInfo[size];
                }
            };
}
