/*
 * A Parcelable holder for a plugin install outcome: an integer result code and a message, parceled
 * in that order. The three flags are distinct single bits (1, 2, 4), so they can be OR-combined
 * into one int; for example, FLAG_FIRST | FLAG_THIRD gives 5.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallPluginResult implements Parcelable {

    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = FLAG_FIRST << 1;
    public static final int FLAG_THIRD = FLAG_SECOND << 1;

    public int resultCode;
    public String message;

    public InstallPluginResult() {
    }

    /**
     * Reads in the same order that writeToParcel writes. Reordering either side alone would shift
     * values between fields.
     */
    public InstallPluginResult(Parcel in) {
        resultCode = in.readInt();
        message = in.readString();
    }

    public static final Creator<InstallPluginResult> CREATOR = new Creator<InstallPluginResult>() {
        @Override
        public InstallPluginResult createFromParcel(Parcel in) {
            return new InstallPluginResult(in);
        }

        @Override
        public InstallPluginResult[] newArray(int size) {
            return new InstallPluginResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(message);
    }
}
