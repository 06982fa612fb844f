/*
 * A network error that can be sent through a Parcel. It adds no fields of its own, so the Parcel
 * constructor and writeToParcel both hand the work to the superclass. CREATOR rebuilds instances
 * through that Parcel constructor.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

public class NetError extends com.xiaomi.smarthome.core.entity.Error {
    public NetError(int code, String msg) {
        super(code, msg);
    }

    public NetError(int code, String msg, String detailErrorMsg) {
        super(code, msg, detailErrorMsg);
    }

    public NetError(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<NetError> CREATOR
            = new Parcelable.Creator<NetError>() {
        public NetError createFromParcel(Parcel in) {
            return new NetError(in);
        }

        public NetError[] newArray(int size) {
            return new NetError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the superclass's data, which matches the Parcel constructor because it also
     * reads only through super.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
