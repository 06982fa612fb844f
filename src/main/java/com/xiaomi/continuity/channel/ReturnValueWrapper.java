/*
 * Carries a call result in a Bundle, with typed accessors for an error code, a Serializable object
 * and int values. It writes itself to a Parcel as a length-prefixed record.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

import util.ParcelableUtil;

public class ReturnValueWrapper implements Parcelable {
    public static final String KEY_ERR_CODE = "key_err_code";
    public static final String KEY_OBJ_VALUE = "key_obj_value";
    public static final String KEY_MEDIUM_TYPE = "key_medium_type";
    public static final String KEY_INT_VALUE = "key_int_value";
    public static final int FLAG_NONE = 0;
    public final Bundle bundle;

    public ReturnValueWrapper(Bundle bundle) {
        this.bundle = bundle;
    }

    public ReturnValueWrapper(Parcel in, int flags) {
        this.bundle = in.readBundle();
    }

    /**
     * Returns 0 when no error code has been stored.
     */
    public int getErrCode() {
        return bundle.getInt(KEY_ERR_CODE, 0);
    }

    public Serializable getObjValue() {
        return bundle.getSerializable(KEY_OBJ_VALUE);
    }

    /**
     * Bundle.getInt yields 0 for a missing key, so an absent value reads the same as a stored 0.
     */
    public int getIntValue(String key) {
        return bundle.getInt(key);
    }


    public void setErrCode(int errCode) {
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void setObjValue(Serializable objValue) {
        bundle.putSerializable(KEY_OBJ_VALUE, objValue);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    /**
     * Writes FLAG_NONE and then the bundle into its first parameter. writeToParcel passes its own
     * dest there, so both go into the outgoing parcel.
     */
    public final void writeBundleToParcel(Parcel src, Parcel dest, int flags) {
        src.writeInt(FLAG_NONE);
        src.writeBundle(bundle);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeWithLength(dest, flags, (src, f) -> writeBundleToParcel(dest, src, f));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReturnValueWrapper> CREATOR = new Creator<>() {
        @Override
        public ReturnValueWrapper createFromParcel(Parcel in) {
            // The leading int is the record's byte count, measured from just after it. After the
            // flags and bundle are read, the position jumps to position + size. For example, size
            // 40 read at position 8 leaves the parcel at 48, even if some of the record was not
            // read.
            int size = in.readInt();
            int position = in.dataPosition();
            int flags = in.readInt();
            ReturnValueWrapper ret = new ReturnValueWrapper(in, flags);
            in.setDataPosition(position + size);
            return ret;
        }

        @Override
        public ReturnValueWrapper[] newArray(int size) {
            return new ReturnValueWrapper[size];
        }
    };
}
