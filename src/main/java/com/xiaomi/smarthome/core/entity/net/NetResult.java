/*
 * Holds one network reply for sending through a Parcel: a status code, the response body and
 * whether it came from the cache. writeToParcel and the Parcel constructor use the same order: the
 * code as an int, then the cache flag as one byte, then the response string.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class NetResult  implements Parcelable {

	public int code;
	public String response;
	public boolean fromCache = false;

    public NetResult(){

    }

    public NetResult(Parcel parcel) {
        code = parcel.readInt();
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        fromCache = parcel.readByte() == 0 ? false : true;
        response = parcel.readString();
    }

    @Override
    @NonNull
    public String toString() {
		// A cached reply with code 200 and body ok prints as net Result: isCache = true,code =
		// 200, response = ok.
		return String.format("net Result: isCache = %s,code = %d, response = %s",String.valueOf(fromCache), code, response);
	}

    public static final Parcelable.Creator<NetResult> CREATOR
            = new Parcelable.Creator<NetResult>() {
        public NetResult createFromParcel(Parcel in) {
            return new NetResult(in);
        }

        public NetResult[] newArray(int size) {
            return new NetResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeByte((byte) (fromCache ? 1 : 0));
        out.writeString(response);
    }
}
