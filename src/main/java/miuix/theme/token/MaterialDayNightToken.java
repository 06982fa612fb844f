/*
 * Holds up to two MaterialToken values, picks one by a boolean flag, and travels through an
 * Android Parcel. writeToParcel writes a count and then the present tokens, and the Parcel
 * constructor reads them back in that same order.
 */
package miuix.theme.token;

import android.os.Parcel;
import android.os.Parcelable;

public class MaterialDayNightToken implements Parcelable {
    public final MaterialToken primary;

    public final MaterialToken secondary;

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<MaterialDayNightToken>
        CREATOR = new Creator<MaterialDayNightToken>() {

                public MaterialDayNightToken createFromParcel(Parcel p1) {
                    return new MaterialDayNightToken(p1);
                }

                public MaterialDayNightToken[]
                        newArray(int p1) {
                    return new MaterialDayNightToken[p1];
                }
            };

    public MaterialDayNightToken(MaterialToken p1,
            MaterialToken p2) {
        primary = p1;
        secondary = p2;
    }

    /**
     * With no secondary token, selectToken returns primary for either flag value.
     */
    public MaterialDayNightToken(MaterialToken p1) {
        this(p1, null);
    }

    // The leading int tells how many tokens follow (0, 1 or 2).
    public MaterialDayNightToken(Parcel p1) {
        int v0 = p1.readInt();
        // Counts below 1, including negative ones, leave both tokens null.
        if (v0 < 1) {
            primary = null;
            secondary = null;
            return;
        }
        if (v0 == 1) {
            primary = new MaterialToken(p1);
            secondary = null;
            return;
        }
        // Any count of 2 or more reads exactly two tokens.
        primary = new MaterialToken(p1);
        secondary = new MaterialToken(p1);
    }

    // Returns the primary token when p1 is true or when no secondary token is set.
    public MaterialToken selectToken(boolean p1) {
        if (secondary == null) {
            return primary;
        }
        return p1 ? primary : secondary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p1, int p2) {
        // A secondary set without a primary writes count 0, so neither token is restored.
        if (primary != null && secondary != null) {
            p1.writeInt(2);
            primary.writeToParcel(p1, p2);
            secondary.writeToParcel(p1, p2);
        } else if (primary != null) {
            p1.writeInt(1);
            primary.writeToParcel(p1, p2);
        } else {
            p1.writeInt(0);
        }
    }
}
