/*
 * Holds a service name, package name and opaque byte payload, and carries them across Android
 * Parcels. writeToParcel writes the three fields in a fixed order, and CREATOR rebuilds an
 * instance by reading them back in that same order. equals, hashCode and bytesEqual share one
 * rule: a null payload and an empty one count as the same value. Copies, parcelled round trips and
 * hashed collections therefore agree about equality.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Objects;

/**
 * another feature service information
 */
public class BusinessServiceInfo implements Parcelable {
    public static final Creator<BusinessServiceInfo> CREATOR
        = new Creator<BusinessServiceInfo>() {
        @Override
        public BusinessServiceInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which must read the fields in exactly the order
            // writeToParcel wrote them.
            return new BusinessServiceInfo(source);
        }

        @Override
        public BusinessServiceInfo[] newArray(int size) {
            return new BusinessServiceInfo[size];
        }
    };

    public String serviceName;

    public String packageName;

    public byte[] serviceData;

    /**
     * default constructor
     */
    public BusinessServiceInfo() {
    }

    /**
     * copy constructor
     *
     * @param source BusinessServiceInfo
     */
    public BusinessServiceInfo(BusinessServiceInfo source) {
        this.packageName = source.packageName;
        this.serviceName = source.getServiceName();
        // A non-empty payload is cloned, so later edits to the source's array do not reach this
        // copy. A null or empty payload becomes a fresh empty array, which equals still treats as
        // equal to the source.
        if (source.serviceData == null || source.serviceData.length == 0) {
            this.serviceData = new byte[0];
        } else {
            this.serviceData = Arrays.copyOf(source.serviceData, source.serviceData.length);
        }
    }

    /**
     * Reads serviceName, then packageName, then serviceData, mirroring writeToParcel; swapping any
     * two reads would put values into the wrong fields.
     */
    public BusinessServiceInfo(Parcel in) {
        this.serviceName = in.readString();
        this.packageName = in.readString();
        this.serviceData = in.createByteArray();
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
        // Returns the stored array itself, so a caller that changes its bytes changes this object
        // and its hash.
        return this.serviceData;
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
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain BusinessServiceInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BusinessServiceInfo that = (BusinessServiceInfo) o;
        return Objects.equals(serviceName, that.serviceName)
            && Objects.equals(packageName, that.packageName)
            && bytesEqual(serviceData, that.serviceData);
    }

    @Override
    public int hashCode() {
        // null and an empty array both hash to 0 here, keeping hashCode
        // consistent with equals, which treats them as equal.
        return Objects.hash(serviceName, packageName) * 31
            + (serviceData == null || serviceData.length == 0 ? 0 : Arrays.hashCode(serviceData));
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
     * setPackageName
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * setServiceData
     *
     * @param serviceData serviceData
     */
    public void setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
    }

    /**
     * setServiceName
     *
     * @param serviceName serviceName
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @NonNull
    @Override
    public String toString() {
        return "BusinessServiceInfo{"
            + "serviceName='" + serviceName + '\''
            + ", packageName='" + packageName + '\''
            + ", serviceData=" + Arrays.toString(serviceData)
            + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeString(packageName);
        dest.writeByteArray(serviceData);
    }

    /**
     * null and empty arrays are treated as equal
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        // The same reference, including both being null, is equal at once. Otherwise an absent or
        // empty a matches only an absent or empty b; for example, (null, new byte[0]) is true. A
        // non-empty a falls through to Arrays.equals, which compares the length and each byte.
        if (a == b) {
            return true;
        }
        if (a == null || a.length == 0) {
            return b == null || b.length == 0;
        }
        return Arrays.equals(a, b);
    }
}
