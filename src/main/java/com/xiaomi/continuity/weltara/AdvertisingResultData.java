/*
 * Carries a map from integer keys to integer results across a Parcel, filled either through the
 * nested builder or by reading a parcel. The builder puts entries straight into the map that
 * getAdvResult returns, which is the live field. Because build hands back that same instance,
 * entries put after build still show up in the built object. writeToParcel writes the map with
 * writeMap and the Parcel constructor reads it back with readHashMap, so these two calls must stay
 * paired.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is in order to get a advertising result.
 */
public final class AdvertisingResultData implements Parcelable {

    public Map<Integer, Integer> advResult;

    public static final Creator<AdvertisingResultData> CREATOR =
            new Creator<AdvertisingResultData>() {
                @Override
                public AdvertisingResultData createFromParcel(Parcel source) {
                    return new AdvertisingResultData(source);
                }

                @Override
                public AdvertisingResultData[] newArray(int size) {
                    return new AdvertisingResultData[size];
                }
            };

    public AdvertisingResultData() {
        advResult = new HashMap<Integer, Integer>();
    }

    public AdvertisingResultData(Parcel p) {
        // Replaces the map that the no-arg constructor would create with the one writeMap sent, so
        // entries arrive with the keys and values the sender put in.
        advResult = p.readHashMap(AdvertisingResultData.class.getClassLoader());
    }

    /**
     * Look up the advertising result.
     *
     * @return advertising result
     */
    public Map<Integer, Integer> getAdvResult() {
        return advResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdvertisingResultData{"
                + "mAdvResult=" + advResult
                + '}';
    }

    @Override
    public void writeToParcel(Parcel p, int flag) {
        p.writeMap(advResult);
    }

    /**
     * Builder for {@link AdvertisingResultData}.
     */
    public static class AdvertisingResultDataBuilder {
        /**
         * Created once per builder; using a builder again after build keeps changing the object it
         * already returned.
         */
        public final AdvertisingResultData result = new AdvertisingResultData();

        /**
         * Set advertising result.
         *
         * @param mediumType mediumType
         * @param advResult advResult
         * @return builder
         */
        public AdvertisingResultDataBuilder putAdvResult(int mediumType, int advResult) {
            result.getAdvResult().put(mediumType, advResult);
            return this;
        }

        /**
         * Build the result.
         *
         * @return the result.
         */
        public AdvertisingResultData build() {
            return result;
        }
    }
}
