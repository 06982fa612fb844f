/*
 * Turns a JSON byte payload into a MiWearServiceInfo by reading only its top-level "capability"
 * number. Parse errors are logged rather than thrown, so callers always get an object back.
 */
package com.xiaomi.continuity.networking;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.weltara.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

public class NetworkingUtils {
    public static final String TAG = "NetworkingUtils";

    /**
     * MiWearServiceInfo
     */
    public static class MiWearServiceInfo {
        public long capability;

        public long getCapability() {
            return capability;
        }

        public void setCapability(long capability) {
            this.capability = capability;
        }
    }

    /**
     * 解析MiWearServiceInfo
     *
     * @param data byte[]
     * @return MiWearServiceInfo
     */
    public static MiWearServiceInfo parseMiWearServiceInfo(@NonNull byte[] data) {
        Objects.requireNonNull(data);

        MiWearServiceInfo wearServiceInfo = new MiWearServiceInfo();
        try {
            // The bytes are decoded with the platform's default charset.
            String jsonString = new String(data);
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            reader.beginObject();

            while (reader.hasNext()) {
                // Keys are matched exactly. Any other key has its value skipped, including nested
                // ones. If "capability" appears twice, the last value wins.
                if (reader.nextName().equals("capability")) {
                    wearServiceInfo.setCapability(reader.nextLong());
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            Log.i(TAG, "parse miwear service info: " + e.getMessage());
        }

        return wearServiceInfo;
    }
}
