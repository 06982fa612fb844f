/*
 * An immutable string pair that can be sent through an Android Parcel, which writes the key and
 * then the value and reads them back in that order; toString joins them with a colon, so the pair
 * ("a", "b") prints as a:b.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValuePair implements Parcelable {

	public final String key;
	public final String value;

    public static final Creator<KeyValuePair> CREATOR = new Creator<KeyValuePair>() {
        @Override
        public KeyValuePair createFromParcel(Parcel parcel) {
            return new KeyValuePair(parcel);
        }

        @Override
        public KeyValuePair[] newArray(int i) {
            return new KeyValuePair[i];
        }
    };

	/**
	 * Only the key is checked, so a null value is accepted and goes through the parcel as null.
	 */
	public KeyValuePair(final String key, final String value) {
		super();
		if (key == null) {
			throw new IllegalArgumentException("Key may not be null");
		}
		this.key = key;
		this.value = value;
	}

    /**
     * Reads in the order writeToParcel writes, key first and then value.
     */
    public KeyValuePair(Parcel parcel) {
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
	public String toString() {
		return this.key + ":" + this.value;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(value);
    }
}
