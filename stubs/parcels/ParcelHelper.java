// Small replacement for the parcel helper of the smart-home SDK (outside code, not served by any
// registry): writes and reads nullable lists of Integer and String; a list is its size (-1 for
// null) followed by the items, an Integer item being a presence flag and the value.
package parcels;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void writeIntegerList(Parcel out, List<Integer> list) {
        if (list == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(list.size());
        for (Integer value : list) {
            if (value == null) {
                out.writeInt(0);
            } else {
                out.writeInt(1);
                out.writeInt(value);
            }
        }
    }

    public static List<Integer> readIntegerList(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        List<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(in.readInt() == 0 ? null : in.readInt());
        }
        return list;
    }

    public static void writeStringList(Parcel out, List<String> list) {
        if (list == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(list.size());
        for (String value : list) {
            out.writeString(value);
        }
    }

    public static List<String> readStringList(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(in.readString());
        }
        return list;
    }
}
