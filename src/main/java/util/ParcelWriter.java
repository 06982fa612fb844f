/*
 * Callback that writes its content into a Parcel with the given flags.
 */
package util;

import android.os.Parcel;

import androidx.annotation.NonNull;

public interface ParcelWriter {
    void writeToParcel(@NonNull Parcel parcel, int flags);
}
