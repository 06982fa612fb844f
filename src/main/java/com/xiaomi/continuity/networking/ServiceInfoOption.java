/*
 * Parcelable options for service registration: a cloud-sync flag and a bit set of trusted types.
 * writeToParcel hands writeFields to ParcelableUtil.writeWithLength. CREATOR reads an int length,
 * notes the position, reads the version and then the fields that version allows, and finally sets
 * the position to the noted point plus the length, so extra trailing fields from a newer writer
 * are skipped.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

public class ServiceInfoOption implements Parcelable {

    public static final String TAG = "networking-ServiceInfoOption";

    /**
     * VERSION_TRUSTED_TYPES equals VERSION_BASE, so the version written here always includes
     * trustedTypes; a version below 1 leaves it at 0.
     */
    public static final int VERSION_BASE = 1;
    public static final int VERSION_TRUSTED_TYPES = 1;

    public boolean syncCloud = false;
    public int trustedTypes = 0;

    public ServiceInfoOption() {
    }

    public ServiceInfoOption(ServiceInfoOption serviceInfoOption) {
        this.syncCloud = serviceInfoOption.syncCloud;
        this.trustedTypes = serviceInfoOption.trustedTypes;
    }

    /**
     * Reads fields in the order writeFields writes them; CREATOR has already consumed the version
     * int.
     */
    public ServiceInfoOption(Parcel in, int version) {
        syncCloud = in.readByte() != 0;
        if (version >= VERSION_TRUSTED_TYPES) {
            trustedTypes = in.readInt();
        }
    }

    public void setSyncCloud(boolean sync) {
        syncCloud = sync;
    }

    public void setTrustedTypes(int trustedTypes) {
        this.trustedTypes = trustedTypes;
    }

    /**
     * ORs a bit into the set: trustedTypes 1 followed by addTrustedTypes(4) gives 5, and adding 4
     * again leaves 5.
     */
    public void addTrustedTypes(int type) {
        this.trustedTypes |= type;
    }

    public int getTrustedTypes() {
        return trustedTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSyncCloud() {
        return syncCloud;
    }

    public static final Parcelable.Creator<ServiceInfoOption> CREATOR = new Parcelable.Creator<ServiceInfoOption>() {
        // 先读长度和版本号，读完后跳到数据末尾
        @Override
        public ServiceInfoOption createFromParcel(Parcel in) {
            int len = in.readInt();
            int pos = in.dataPosition();
            int version = in.readInt();
            ServiceInfoOption result = new ServiceInfoOption(in, version);
            // Example: if len is 12 and was read at position p, the position becomes p + 12
            // whether the reader consumed fewer bytes or not.
            in.setDataPosition(pos + len);
            return result;
        }

        @Override
        public ServiceInfoOption[] newArray(int size) {
            return new ServiceInfoOption[size];
        }
    };

    /**
     * The version, syncCloud as one byte, and trustedTypes must stay in this order to match the
     * Parcel constructor.
     */
    public final void writeFields(Parcel dest, Parcel src, int flags) {
        dest.writeInt(VERSION_BASE);
        dest.writeByte((byte)(syncCloud ? 1 : 0));
        dest.writeInt(trustedTypes);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (inner, innerFlags) -> writeFields(dest, inner, innerFlags));
    }

    @NonNull
    @Override
    public String toString() {
        return "ServiceInfoOption{" +
                "syncCloud=" + syncCloud +
                ", trustedTypes=" + trustedTypes +
                '}';
    }
}
