package util;

import android.os.Parcel;

import java.util.Map;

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

    /**
     * Writes a map with string keys as its size (-1 for null) followed by each key and its value,
     * the value written by writer.
     */
    public static <V> void writeMap(Parcel dest, Map<String, V> map, ValueWriter<V> writer) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, V> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            writer.write(dest, entry.getValue());
        }
    }

    /**
     * Reads what writeMap wrote into map and returns it; null for a null parcel or a null map.
     * Entries whose key or value reads as null are skipped. The reader must give the map's value
     * type.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> readMap(Parcel source, Map<String, V> map, ValueReader<?> reader) {
        if (source == null) {
            return null;
        }
        int size = source.readInt();
        if (size < 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            V value = (V) reader.read(source);
            if (key != null && value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    public interface ValueWriter<V> {
        void write(Parcel dest, V value);
    }

    public interface ValueReader<V> {
        V read(Parcel source);
    }
}
