package com.xiaomi.continuity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * ServiceName
 */
public class ServiceName implements Parcelable {
    public static final Creator<ServiceName> CREATOR = new Creator<ServiceName>() {
        @Override
        public ServiceName createFromParcel(Parcel in) {
            return new ServiceName(in);
        }

        @Override
        public ServiceName[] newArray(int size) {
            return new ServiceName[size];
        }
    };

    private String packageName;
    private String name;

    /**
     * Reads the fields in the same order writeToParcel writes them: packageName first, then name.
     * Either value may be null.
     */
    public ServiceName(Parcel in) {
        packageName = in.readString();
        name = in.readString();
    }

    /**
     * Parse a string of the form {@code "packageName:name"} or {@code "name"}.
     *
     * @param str The merged representation of the service name.
     * @return return the new ServiceName if valid or {@code null}.
     */
    public static ServiceName parse(String str) {
        // Both null and empty input yield null rather than a ServiceName.
        if (str == null || str.length() == 0) {
            return null;
        }

        // For "pkg:svc" this gives ["pkg", "svc"]. For "svc" it gives ["svc"].
        String[] splits = str.split(":");

        if (splits == null || splits.length == 0) {
            return null;
        }

        // With no separator, the whole string becomes the name and packageName stays null.
        if (splits.length == 1) {
            if (splits[0].contains(":")) {
                return null;
            } else {
                return new ServiceName(splits[0]);
            }
        }

        if (splits[0].contains(":") || splits[1].contains(":")) {
            return null;
        }

        // Only the first two segments are used. An empty package segment leaves packageName null.
        if (splits[0].isEmpty()) {
            return new ServiceName(splits[1]);
        }
        return new ServiceName(splits[0], splits[1]);
    }

    /**
     * Create an ServiceName from the name of the service.
     *
     * @param name service's name
     */
    public ServiceName(@NonNull String name) {
        // packageName stays null. toMergeString then starts with ":".
        this.name = name;
    }

    /**
     * Create an ServiceName from the package and service name.
     *
     * @param packageName service's package name
     * @param className service's name
     */
    public ServiceName(@NonNull String packageName, @NonNull String className) {
        this.packageName = packageName;
        this.name = className;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return package name of the service.
     */
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Return name of the service.
     */
    public String getName() {
        return this.name;
    }

    /**
     * return the service name with format:packageName:serviceName.
     */
    public String toMergeString() {
        // A null package gives ":name", for example ":svc". Otherwise the result is "pkg:svc".
        if (packageName == null) {
            return ":" + name;
        } else {
            return packageName + ":" + name;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(packageName);
        dest.writeString(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ServiceName serviceName = (ServiceName) obj;
        // Both fields are compared null-safely. A null packageName equals only another null
        // packageName.
        return Objects.equals(packageName, serviceName.packageName) && Objects.equals(name, serviceName.name);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same two fields.
        return Objects.hash(packageName, name);
    }

    @Override
    public String toString() {
        return "ServiceName{" + "packageName='" + packageName + '\'' + ", name='" + name + '\'' + '}';
    }

    /**
     * Used to build a new {@code ServiceName} instance.
     */
    public static final class ServiceNameBuilder {
        public String packageName;
        public String name;

        public ServiceNameBuilder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ServiceNameBuilder setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        /**
         * Unset fields are passed through as null.
         */
        public ServiceName build() {
            return new ServiceName(packageName, name);
        }
    }
}
