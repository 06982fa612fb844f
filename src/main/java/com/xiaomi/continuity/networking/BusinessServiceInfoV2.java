/*
 * Extends the record of BusinessServiceInfo with a custom package name, and parcels it inside a
 * length-framed block that starts with a version number. writeToParcel passes writeFields to
 * ParcelableUtil.writeWithLength. On the reading side, CREATOR takes an int byte count, then the
 * version, lets the Parcel constructor read the four fields, and finally jumps to the end of the
 * block. The setters return this so calls can be chained, and toBusinessServiceInfo turns the
 * record back into the three-field type.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Objects;

import util.ParcelableUtil;

/**
 * another feature service information
 *
 */
public class BusinessServiceInfoV2 implements Parcelable {
    public static final int DEFAULT_VERSION = 0;

    public static final Creator<BusinessServiceInfoV2> CREATOR
        = new Creator<BusinessServiceInfoV2>() {
        @Override
        public BusinessServiceInfoV2 createFromParcel(Parcel source) {
            // The byte count is measured from just after this int. If the count sits at 96, the
            // position is 100 after reading it; with objectSize 60, endPos is 160.
            int objectSize = source.readInt();
            int endPos = source.dataPosition() + objectSize;
            int version = source.readInt();
            BusinessServiceInfoV2 info = new BusinessServiceInfoV2(source, version);
            // Jumping to endPos instead of relying on the reads leaves the Parcel at the next
            // value, even when the block holds bytes beyond the fields read here.
            source.setDataPosition(endPos);
            return info;
        }

        @Override
        public BusinessServiceInfoV2[] newArray(int size) {
            return new BusinessServiceInfoV2[size];
        }
    };

    public String serviceName;

    public String packageName;

    public String customPackageName;

    public byte[] serviceData;

    /**
     * default constructor
     */
    public BusinessServiceInfoV2() {
    }

    /**
     * copy constructor
     *
     * @param source BusinessServiceInfo
     */
    public BusinessServiceInfoV2(BusinessServiceInfoV2 source) {
        this.packageName = source.packageName;
        this.serviceName = source.getServiceName();
        // As in BusinessServiceInfo, a non-empty payload is cloned and a null or empty one becomes
        // a new empty array. customPackageName is copied along with the other strings.
        if (source.serviceData == null || source.serviceData.length == 0) {
            this.serviceData = new byte[0];
        } else {
            this.serviceData = Arrays.copyOf(source.serviceData, source.serviceData.length);
        }
        this.customPackageName = source.customPackageName;
    }

    /**
     * Reads the four fields in the order writeFields writes them after the version; CREATOR has
     * already consumed the version itself.
     */
    public BusinessServiceInfoV2(Parcel in, int version) {
        this.serviceName = in.readString();
        this.packageName = in.readString();
        this.serviceData = in.createByteArray();
        this.customPackageName = in.readString();
    }

    /**
     * getCustomPackageName
     *
     * @return customPackageName
     */
    public String getCustomPackageName() {
        return customPackageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BusinessServiceInfoV2 that = (BusinessServiceInfoV2) o;
        // Adds customPackageName to the comparison, so two records that differ only in it are
        // unequal, even though their conversions to BusinessServiceInfo would be equal.
        return Objects.equals(serviceName, that.serviceName)
            && Objects.equals(packageName, that.packageName)
            && bytesEqual(serviceData, that.serviceData)
            && Objects.equals(customPackageName, that.customPackageName);
    }

    @Override
    public int hashCode() {
        // null and empty serviceData both contribute 0, matching bytesEqual so equal objects hash
        // alike.
        return Objects.hash(serviceName, packageName, customPackageName) * 31
            + (serviceData == null || serviceData.length == 0 ? 0 : Arrays.hashCode(serviceData));
    }

    /**
     * getPackageName
     *
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * getServiceData
     *
     * @return serviceData
     */
    public byte[] getServiceData() {
        return this.serviceData;
    }

    /**
     * getServiceName
     *
     * @return getServiceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 写入版本号及各字段
     */
    public final void writeFields(Parcel dest, Parcel out, int flags) {
        // The version goes first because CREATOR reads it before handing the Parcel to the field
        // constructor. The field order below must stay in step with that constructor.
        dest.writeInt(DEFAULT_VERSION);
        dest.writeString(serviceName);
        dest.writeString(packageName);
        dest.writeByteArray(serviceData);
        dest.writeString(customPackageName);
    }

    /**
     * setCustomPackageName
     *
     * @param customPackage customPackage
     * @return BusinessServiceInfoV2
     */
    public BusinessServiceInfoV2 setCustomPackageName(String customPackage) {
        // Returning this lets setters be chained, for example new
        // BusinessServiceInfoV2().setServiceName(n).setPackageName(p).
        this.customPackageName = customPackage;
        return this;
    }

    /**
     * setPackageName
     *
     * @param packageName packageName
     * @return BusinessServiceInfoV2
     */
    public BusinessServiceInfoV2 setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * setServiceData
     *
     * @param serviceData serviceData
     * @return BusinessServiceInfoV2
     */
    public BusinessServiceInfoV2 setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
        return this;
    }

    /**
     * setServiceName
     *
     * @param serviceName serviceName
     * @return BusinessServiceInfoV2
     */
    public BusinessServiceInfoV2 setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    /**
     * toBusinessServiceInfo
     *
     * @return BusinessServiceInfo
     */
    public BusinessServiceInfo toBusinessServiceInfo() {
        // customPackageName has no slot in BusinessServiceInfo and is dropped. serviceData is
        // handed over without copying, so both objects share one array.
        BusinessServiceInfo info = new BusinessServiceInfo();
        info.setServiceName(serviceName);
        info.setServiceData(serviceData);
        info.setPackageName(packageName);
        return info;
    }

    @NonNull
    @Override
    public String toString() {
        return "BusinessServiceInfoV2{"
            + "serviceName='" + serviceName + '\''
            + ", packageName='" + packageName + '\''
            + ", customPackageName='" + customPackageName + '\''
            + ", serviceData=" + Arrays.toString(serviceData)
            + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // writeWithLength receives the field writer as a callback. CREATOR expects the resulting
        // block to be preceded by its byte count.
        ParcelableUtil.writeWithLength(dest, flags, (out, outFlags) -> this.writeFields(dest, out,
            outFlags));
    }

    /**
     * null and empty arrays are treated as equal
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == b) {
            return true;
        }
        // Same rule as BusinessServiceInfo.bytesEqual: null and empty payloads match each other,
        // so (new byte[0], null) is true, and anything else goes to Arrays.equals.
        if (a == null || a.length == 0) {
            return b == null || b.length == 0;
        }
        return Arrays.equals(a, b);
    }
}
