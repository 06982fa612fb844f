/*
 * Holds an immutable string key and value and moves them across Android Parcels, writing the key
 * and then the value and reading them back in the same order.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Parcel;
import android.os.Parcelable;

public class BleKeyValuePair implements Parcelable {
    public static final Parcelable.Creator<BleKeyValuePair> CREATOR = new Parcelable.Creator<BleKeyValuePair>() {
        @Override
        public BleKeyValuePair createFromParcel(Parcel parcel) {
            return new BleKeyValuePair(parcel);
        }

        @Override
        public BleKeyValuePair[] newArray(int size) {
            return new BleKeyValuePair[size];
        }
    };
    public final String key;
    public final String value;

    /**
     * Only the key is checked: a null key throws IllegalArgumentException, while a null value is
     * stored as is.
     */
    public BleKeyValuePair(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("Key may not be null");
        }
        this.key = key;
        this.value = value;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, key first; this path skips the
     * null-key check.
     */
    public BleKeyValuePair(Parcel parcel) {
        this.key = parcel.readString();
        this.value = parcel.readString();
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins the two parts with a colon, so key "a" and a null value give "a:null".
     */
    @Override
    public String toString() {
        return this.key + ":" + this.value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }
}
