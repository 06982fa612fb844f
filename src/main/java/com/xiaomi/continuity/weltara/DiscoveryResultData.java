/*
 * Maps each medium type to an integer discovery result and parcels the map as a whole. The builder
 * puts entries into one private instance, and writeToParcel writes the map with writeMap. The
 * Parcel constructor replaces the default empty map with the one readHashMap rebuilds.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/** discoveryResultData. */
public final class DiscoveryResultData implements Parcelable {
    public static final Creator<DiscoveryResultData> CREATOR = new Creator<DiscoveryResultData>() {
        @Override
        public DiscoveryResultData createFromParcel(Parcel in) {
            return new DiscoveryResultData(in);
        }

        @Override
        public DiscoveryResultData[] newArray(int size) {
            return new DiscoveryResultData[size];
        }
    };
    private Map<Integer, Integer> discResult = new HashMap<>();

    private DiscoveryResultData() {
    }

    private DiscoveryResultData(Parcel in) {
        // readHashMap returns an untyped map that is assigned as Map<Integer, Integer>; the
        // entries writeMap wrote are Integer boxes, so the types line up on the reading side.
        discResult = in.readHashMap(DiscoveryResultData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** get {@code Map<Integer, Integer>} discResult. */
    public Map<Integer, Integer> getDiscResult() {
        return discResult;
    }

    @NonNull
    @Override
    public String toString() {
        return "DiscoveryResultData{"
                + "mDiscResult=" + discResult
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(discResult);
    }

    /** builder for disc result. */
    public static class DiscoveryResultDataBuilder {
        private final DiscoveryResultData result = new DiscoveryResultData();

        /** build. */
        public DiscoveryResultData build() {
            return result;
        }

        /** put result. */
        public DiscoveryResultDataBuilder putResult(int mediumType, int result) {
            // A repeated medium type replaces the earlier result: putResult(1, 0) followed by
            // putResult(1, 5) leaves the single entry 1 to 5.
            this.result.discResult.put(mediumType, result);
            return this;
        }
    }
}
