package util;

import android.os.Parcel;

/**
 * Reads and writes one value of any parcelable kind (the types Parcel.writeValue supports), with
 * its type tag, so it can be read back without knowing the type in advance.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void writeValue(Parcel dest, Object value) {
        dest.writeValue(value);
    }

    public static Object readValue(Parcel source, ClassLoader loader) {
        return source.readValue(loader);
    }
}
