/*
 * Writes a length-prefixed block to a Parcel, so readers can skip the body.
 */
package util;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class ParcelableUtil {

    public static final String TAG = "ParcelableUtil";

    public static void writeWithLength(@NonNull Parcel dest, int flags, ParcelWriter writer) {
        int startPos = dest.dataPosition();

        dest.writeInt(0);

        int startBodyPos = dest.dataPosition();
        writer.writeToParcel(dest, flags);

        // overwrite at startPos
        int endBodyPos = dest.dataPosition();
        dest.setDataPosition(startPos);
        // Example: start 100, body from 104 to 116; 12 is written at 100, then the position
        // returns to 116 for later writes.
        dest.writeInt(endBodyPos - startBodyPos);
        dest.setDataPosition(endBodyPos);
    }
}
