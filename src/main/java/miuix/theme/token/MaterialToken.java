/*
 * Holds one styling token: an int kind, a name and variant, and four optional groups of values.
 * The groups are point arrays with an optional second set, bounds with corner radii, text style
 * numbers, and 21 matrix floats, and each is switched on by an int flag above zero. The nested
 * Builder fills a new token through chained setters, and build hands back that same instance.
 * writeToParcel and the Parcel constructor walk the fields in one fixed order, flag before group
 * and count before array, so a field added to one must go at the same place in the other.
 */
package miuix.theme.token;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import app.drawing.LayerStyle;
import app.drawing.ShadowStyle;

public class MaterialToken implements Parcelable {
    /**
     * Fixed at construction and written to the parcel before anything else.
     */
    public final int kind;

    /**
     * Builder and writeToParcel both turn null into an empty string, so a token rebuilt from a
     * parcel holds "" rather than null. toString picks its format from name and variant.
     */
    public String name;

    public String variant;

    /**
     * Flags are tested with > 0, so any positive value turns a group on. A value of 0 keeps the
     * whole group out of the parcel.
     */
    public int pointsEnabled = 0;
    /**
     * Parallel arrays. writeToParcel sends them only when xCoords and yCoords are both non-null
     * and non-empty. Otherwise it sends three zero counts, and weights is dropped as well.
     */
    public int[] xCoords;
    public int[] yCoords;
    public float[] weights;

    /**
     * Read and written only inside the primary points group, so it survives a parcel round trip
     * only when pointsEnabled is above zero.
     */
    public int secondaryPointsEnabled = 0;
    public int[] secondaryXCoords;
    public int[] secondaryYCoords;
    public float[] secondaryWeights;

    public int boundsEnabled = 0;
    public int boundsLeft;
    public int boundsTop;
    public int boundsRight;
    public int boundsBottom;
    /**
     * Parcelled with the other bounds when boundsEnabled > 0, but no Builder setter assigns
     * boundsRadius or cornerRadii.
     */
    public int boundsRadius;
    /**
     * A null or empty array is sent as count 0 and read back as null.
     */
    public float[] cornerRadii;

    public int textStyleEnabled = 0;
    public int textStyleId;
    public float textSize = 0f;
    public float textWeight = 0f;
    public float textSpacing = 0f;
    /**
     * textAlpha starts at 1 while the other text values start at 0. A parcel without the text
     * group leaves these defaults in place.
     */
    public float textAlpha = 1f;

    /**
     * The 21 matrix floats travel as one block after this flag, from matrixValue0 through
     * matrixValue20 in order.
     */
    public int matrixEnabled = 0;
    public float matrixValue0 = 0f;
    public float matrixValue1 = 0f;
    public float matrixValue2 = 0f;
    public float matrixValue3 = 0f;
    public float matrixValue4 = 0f;
    public float matrixValue5 = 0f;
    public float matrixValue6 = 0f;
    public float matrixValue7 = 0f;
    public float matrixValue8 = 0f;
    public float matrixValue9 = 0f;
    public float matrixValue10 = 0f;
    public float matrixValue11 = 0f;
    public float matrixValue12 = 0f;
    public float matrixValue13 = 0f;
    public float matrixValue14 = 0f;
    public float matrixValue15 = 0f;
    public float matrixValue16 = 0f;
    public float matrixValue17 = 0f;
    public float matrixValue18 = 0f;
    public float matrixValue19 = 0f;
    public float matrixValue20 = 0f;

    /**
     * Parcelable requires this; each Parcel goes to the Parcel constructor.
     */
    public static final Creator<MaterialToken>
        CREATOR = new Creator<MaterialToken>() {

                public MaterialToken createFromParcel(Parcel p1) {
                    return new MaterialToken(p1);
                }

                public MaterialToken[] newArray(int p1) {
                    return new MaterialToken[p1];
                }
            };

    /**
     * Every optional group starts disabled; Builder calls this and then turns groups on.
     */
    public MaterialToken(int p1) {
        kind = p1;
    }

    // Each optional section is preceded by its enabled flag; arrays by their length.
    public MaterialToken(Parcel p1) {
        kind = p1.readInt();
        name = p1.readString();
        variant = p1.readString();
        pointsEnabled = p1.readInt();
        int v0;
        // secondaryPointsEnabled is read inside this block because writeToParcel writes it only
        // when pointsEnabled > 0. Reading it outside would shift every later field.
        if (pointsEnabled > 0) {
            v0 = p1.readInt();
            // A count of 0 leaves the array null. readIntArray also reads the length prefix Parcel
            // stored with the array and requires it to match the size just allocated.
            if (v0 > 0) {
                xCoords = new int[v0];
                p1.readIntArray(xCoords);
            }
            v0 = p1.readInt();
            if (v0 > 0) {
                yCoords = new int[v0];
                p1.readIntArray(yCoords);
            }
            v0 = p1.readInt();
            if (v0 > 0) {
                weights = new float[v0];
                p1.readFloatArray(weights);
            }
            secondaryPointsEnabled = p1.readInt();
            if (secondaryPointsEnabled > 0) {
                v0 = p1.readInt();
                if (v0 > 0) {
                    secondaryXCoords = new int[v0];
                    p1.readIntArray(secondaryXCoords);
                }
                v0 = p1.readInt();
                if (v0 > 0) {
                    secondaryYCoords = new int[v0];
                    p1.readIntArray(secondaryYCoords);
                }
                v0 = p1.readInt();
                if (v0 > 0) {
                    secondaryWeights = new float[v0];
                    p1.readFloatArray(secondaryWeights);
                }
            }
        }
        boundsEnabled = p1.readInt();
        if (boundsEnabled > 0) {
            boundsLeft = p1.readInt();
            boundsTop = p1.readInt();
            boundsRight = p1.readInt();
            boundsBottom = p1.readInt();
            boundsRadius = p1.readInt();
            v0 = p1.readInt();
            if (v0 > 0) {
                cornerRadii = new float[v0];
                p1.readFloatArray(cornerRadii);
            } else {
                cornerRadii = null;
            }
        }
        textStyleEnabled = p1.readInt();
        if (textStyleEnabled > 0) {
            textStyleId = p1.readInt();
            textSize = p1.readFloat();
            textWeight = p1.readFloat();
            textSpacing = p1.readFloat();
            textAlpha = p1.readFloat();
        }
        matrixEnabled = p1.readInt();
        if (matrixEnabled > 0) {
            matrixValue0 = p1.readFloat();
            matrixValue1 = p1.readFloat();
            matrixValue2 = p1.readFloat();
            matrixValue3 = p1.readFloat();
            matrixValue4 = p1.readFloat();
            matrixValue5 = p1.readFloat();
            matrixValue6 = p1.readFloat();
            matrixValue7 = p1.readFloat();
            matrixValue8 = p1.readFloat();
            matrixValue9 = p1.readFloat();
            matrixValue10 = p1.readFloat();
            matrixValue11 = p1.readFloat();
            matrixValue12 = p1.readFloat();
            matrixValue13 = p1.readFloat();
            matrixValue14 = p1.readFloat();
            matrixValue15 = p1.readFloat();
            matrixValue16 = p1.readFloat();
            matrixValue17 = p1.readFloat();
            matrixValue18 = p1.readFloat();
            matrixValue19 = p1.readFloat();
            matrixValue20 = p1.readFloat();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example: name "card" with variant "dark" gives "card_dark", and with variant "" gives
        // "card". An empty name gives the placeholder plus the hex identity hash, even when
        // variant is set.
        if (TextUtils.isEmpty(name)) {
            return "{no token name}" + "@" + Integer.toHexString(hashCode());
        } else if (TextUtils.isEmpty(variant)) {
            return name;
        }
        return name + "_" + variant;
    }

    @Override
    public void writeToParcel(Parcel p1, int p2) {
        p1.writeInt(kind);
        // Null and empty are both sent as "", so the reader never gets null for these strings.
        p1.writeString(TextUtils.isEmpty(name) ? "" : name);
        p1.writeString(TextUtils.isEmpty(variant) ? "" : variant);
        p1.writeInt(pointsEnabled);
        if (pointsEnabled > 0) {
            // Both coordinate arrays must be non-empty for any points to be sent. Otherwise three
            // zero counts fill the places of x, y and weights, which keeps the reader's three
            // count reads in step.
            if (xCoords == null || xCoords.length <= 0 ||
                    yCoords == null || yCoords.length <= 0) {
                p1.writeInt(0);
                p1.writeInt(0);
                p1.writeInt(0);
            } else {
                p1.writeInt(xCoords.length);
                // writeIntArray stores its own length before the values, so each array is preceded
                // by the explicit count and then that prefix.
                p1.writeIntArray(xCoords);
                p1.writeInt(yCoords.length);
                p1.writeIntArray(yCoords);
                // Coordinates can be present while weights is null; weights then goes out as count
                // 0 with no array after it.
                if (weights != null) {
                    p1.writeInt(weights.length);
                    if (weights.length > 0) {
                        p1.writeFloatArray(weights);
                    }
                } else {
                    p1.writeInt(0);
                }
            }
            // The secondary flag is written even when the primary arrays were replaced by zero
            // counts.
            p1.writeInt(secondaryPointsEnabled);
            if (secondaryPointsEnabled > 0) {
                // The secondary set follows the same rule: both coordinate arrays non-empty, or
                // three zero counts.
                if (secondaryXCoords == null || secondaryXCoords.length <= 0 ||
                        secondaryYCoords == null || secondaryYCoords.length <= 0) {
                    p1.writeInt(0);
                    p1.writeInt(0);
                    p1.writeInt(0);
                } else {
                    p1.writeInt(secondaryXCoords.length);
                    p1.writeIntArray(secondaryXCoords);
                    p1.writeInt(secondaryYCoords.length);
                    p1.writeIntArray(secondaryYCoords);
                    if (secondaryWeights != null) {
                        p1.writeInt(secondaryWeights.length);
                        if (secondaryWeights.length > 0) {
                            p1.writeFloatArray(secondaryWeights);
                        }
                    } else {
                        p1.writeInt(0);
                    }
                }
            }
        }
        p1.writeInt(boundsEnabled);
        if (boundsEnabled > 0) {
            p1.writeInt(boundsLeft);
            p1.writeInt(boundsTop);
            p1.writeInt(boundsRight);
            p1.writeInt(boundsBottom);
            p1.writeInt(boundsRadius);
            // A null or zero-length cornerRadii is sent as count 0 alone, with no array after it.
            if (cornerRadii != null) {
                p1.writeInt(cornerRadii.length);
                if (cornerRadii.length > 0) {
                    p1.writeFloatArray(cornerRadii);
                }
            } else {
                p1.writeInt(0);
            }
        }
        p1.writeInt(textStyleEnabled);
        if (textStyleEnabled > 0) {
            p1.writeInt(textStyleId);
            p1.writeFloat(textSize);
            p1.writeFloat(textWeight);
            p1.writeFloat(textSpacing);
            p1.writeFloat(textAlpha);
        }
        p1.writeInt(matrixEnabled);
        // Exactly 21 floats follow the flag, the same count the Parcel constructor reads back.
        if (matrixEnabled > 0) {
            p1.writeFloat(matrixValue0);
            p1.writeFloat(matrixValue1);
            p1.writeFloat(matrixValue2);
            p1.writeFloat(matrixValue3);
            p1.writeFloat(matrixValue4);
            p1.writeFloat(matrixValue5);
            p1.writeFloat(matrixValue6);
            p1.writeFloat(matrixValue7);
            p1.writeFloat(matrixValue8);
            p1.writeFloat(matrixValue9);
            p1.writeFloat(matrixValue10);
            p1.writeFloat(matrixValue11);
            p1.writeFloat(matrixValue12);
            p1.writeFloat(matrixValue13);
            p1.writeFloat(matrixValue14);
            p1.writeFloat(matrixValue15);
            p1.writeFloat(matrixValue16);
            p1.writeFloat(matrixValue17);
            p1.writeFloat(matrixValue18);
            p1.writeFloat(matrixValue19);
            p1.writeFloat(matrixValue20);
        }
    }

    /**
     * Wraps one MaterialToken created in the constructor. Each setter changes it in place and
     * returns this for chaining. build returns that same object, not a copy, so setters called
     * after build still change the returned token.
     */
    public static class Builder {
        public Builder(int p1) {
            token = new MaterialToken(p1);
        }

        /**
         * Same as the one-argument form, followed by setTokenNames with p2 and p3.
         */
        public Builder(int p1,
                String p2,
                String p3) {
            token = new MaterialToken(p1);
            setTokenNames(p2, p3);
        }

        public MaterialToken token;

        public MaterialToken build() {
            return token;
        }

        public Builder setTokenNames(String p1,
                String p2) {
            // Null arguments become "", so a built token never holds a null name or variant.
            token.name = p1 == null ? "" : p1;
            token.variant = p2 == null ? "" : p2;
            return this;
        }

        /**
         * Stores the LayerStyle's array references, not copies: colors, blendModes and stops
         * become xCoords, yCoords and weights, so later changes to those arrays show in the token.
         * A null overlayColors switches the secondary group off. A null p1 changes nothing.
         */
        public Builder setPointsFrom(LayerStyle p1) {
            if (p1 == null) {
                return this;
            }
            token.pointsEnabled = 1;
            token.xCoords = p1.colors;
            token.yCoords = p1.blendModes;
            token.weights = p1.stops;
            if (p1.overlayColors != null) {
                token.secondaryPointsEnabled = 1;
                token.secondaryXCoords = p1.overlayColors;
                token.secondaryYCoords = p1.overlayModes;
                token.secondaryWeights = p1.overlayStops;
            } else {
                token.secondaryPointsEnabled = 0;
            }
            return this;
        }

        /**
         * Same as setPointsWithSecondary with no second list, so existing secondary values stay.
         */
        public Builder setPoints(ArrayList<Point> p1) {
            return setPointsWithSecondary(p1, null);
        }

        /**
         * Splits each Point into xCoords and yCoords at the same index, and leaves weights unset.
         * An empty list still sets pointsEnabled, and writeToParcel then sends zero counts. A null
         * p2 leaves earlier secondary values in place.
         */
        public Builder setPointsWithSecondary(ArrayList<Point> p1,
                ArrayList<Point> p2) {
            if (p1 == null) {
                return this;
            }
            token.pointsEnabled = 1;
            token.xCoords = new int[p1.size()];
            token.yCoords = new int[p1.size()];
            int i = 0, j = 0;
            // i and j advance with i2, so index k in each array comes from point k; for points
            // (3,4),(5,6) xCoords is {3,5} and yCoords {4,6}.
            for (int i2 = 0; i2 < p1.size(); i2++) {
                Point pt = p1.get(i2);
                token.xCoords[i] = pt.x;
                i++;
                token.yCoords[j] = pt.y;
                j++;
            }
            if (p2 != null) {
                token.secondaryPointsEnabled = 1;
                token.secondaryXCoords = new int[p2.size()];
                token.secondaryYCoords = new int[p2.size()];
                i = 0;
                j = 0;
                for (int i2 = 0; i2 < p2.size(); i2++) {
                    Point pt = p2.get(i2);
                    token.secondaryXCoords[i] = pt.x;
                    i++;
                    token.secondaryYCoords[j] = pt.y;
                    j++;
                }
            }
            return this;
        }

        // Even indices hold x values, odd indices hold y values.
        public Builder setPointsInterleaved(int[] p1) {
            // Fewer than two values leaves the token as is. p1 must have an even length. With {10,
            // 20, 30, 40}, xCoords becomes {10, 30} and yCoords {20, 40}. A length of 5 sizes both
            // arrays to 2, so the fifth value would be written to xCoords[2], past the end.
            if(p1 == null || p1.length < 2) {
                return this;
            }
            token.pointsEnabled = 1;
            token.xCoords = new int[p1.length / 2];
            token.yCoords = new int[p1.length / 2];
            int i = 0, j = 0;
            for (int i2 = 0; i2 < p1.length; i2++) {
                if(i2 % 2 == 0){
                    token.xCoords[i] = p1[i2];
                    i++;
                }else{
                    token.yCoords[j] = p1[i2];
                    j++;
                }
            }
            return this;
        }

        /**
         * Applies the interleaved layout of setPointsInterleaved to primary, then to secondary.
         * The even-length rule holds for both arrays.
         */
        public Builder setPointsInterleavedPair(int[] primary, int[] secondary) {
            if(primary == null || primary.length < 2) {
                return this;
            }
            token.pointsEnabled = 1;
            token.xCoords = new int[primary.length / 2];
            token.yCoords = new int[primary.length / 2];
            int i = 0, j = 0;
            for (int i2 = 0; i2 < primary.length; i2++) {
                if(i2 % 2 == 0){
                    token.xCoords[i] = primary[i2];
                    i++;
                }else{
                    token.yCoords[j] = primary[i2];
                    j++;
                }
            }
            // A null or too-short secondary returns once the primary arrays are set, leaving any
            // earlier secondary fields as they were.
            if(secondary == null || secondary.length < 2) {
                return this;
            }
            token.secondaryPointsEnabled = 1;
            token.secondaryXCoords = new int[secondary.length / 2];
            token.secondaryYCoords = new int[secondary.length / 2];
            i = 0;
            j = 0;
            for (int i2 = 0; i2 < secondary.length; i2++) {
                if(i2 % 2 == 0){
                    token.secondaryXCoords[i] = secondary[i2];
                    i++;
                }else{
                    token.secondaryYCoords[j] = secondary[i2];
                    j++;
                }
            }
            return this;
        }

        /**
         * Sets the four edges in argument order; boundsRadius and cornerRadii keep whatever they
         * held.
         */
        public Builder setBounds(int p1,
                int p2,
                int p3,
                int p4) {
            token.boundsEnabled = 1;
            token.boundsLeft = p1;
            token.boundsTop = p2;
            token.boundsRight = p3;
            token.boundsBottom = p4;
            return this;
        }

        /**
         * p1 goes to boundsBottom and p2 to boundsLeft, with top and right zeroed; (8, 4) gives
         * left 4, top 0, right 0, bottom 8.
         */
        public Builder setOffsetsSimple(int p1,
                int p2) {
            token.boundsEnabled = 1;
            token.boundsLeft = p2;
            token.boundsTop = 0;
            token.boundsRight = 0;
            token.boundsBottom = p1;
            return this;
        }

        /**
         * Fixed values: left 0, top 1, right 0, bottom -1.
         */
        public Builder setDefaultInsets() {
            token.boundsEnabled = 1;
            token.boundsLeft = 0;
            token.boundsTop = 1;
            token.boundsRight = 0;
            token.boundsBottom = -1;
            return this;
        }

        /**
         * Same as setDefaultInsets except that boundsBottom comes from p1.
         */
        public Builder setOffsetsAlt(int p1) {
            token.boundsEnabled = 1;
            token.boundsLeft = 0;
            token.boundsTop = 1;
            token.boundsRight = 0;
            token.boundsBottom = p1;
            return this;
        }

        /**
         * Differs from setOffsetsAlt only in boundsLeft, which is 1 instead of 0.
         */
        public Builder setOffsetsFull(int p1) {
            token.boundsEnabled = 1;
            token.boundsLeft = 1;
            token.boundsTop = 1;
            token.boundsRight = 0;
            token.boundsBottom = p1;
            return this;
        }

        /**
         * Arguments map in order to textStyleId, textSize, textWeight, textSpacing and textAlpha.
         */
        public Builder setTextStyle(int p1,
                float p2,
                float p3,
                float p4,
                float p5) {
            token.textStyleEnabled = 1;
            token.textStyleId = p1;
            token.textSize = p2;
            token.textWeight = p3;
            token.textSpacing = p4;
            token.textAlpha = p5;
            return this;
        }

        /**
         * Copies by position: color to textStyleId, spread to textSize, offsetX to textWeight,
         * offsetY to textSpacing and scale to textAlpha. A null p1 changes nothing.
         */
        public Builder setTextStyleFrom(ShadowStyle p1) {
            if (p1 == null) {
                return this;
            }
            token.textStyleEnabled = 1;
            token.textStyleId = p1.color;
            token.textSize = p1.spread;
            token.textWeight = p1.offsetX;
            token.textSpacing = p1.offsetY;
            token.textAlpha = p1.scale;
            return this;
        }

        /**
         * Sets all 21 matrix fields. The order of the assignments has no effect because each field
         * gets its own argument.
         */
        public Builder setMatrixValues(float v0, float v1, float v2, float v3,
                float v4,float v5,float v6, float v7, float v8, float v9,
                float v10, float v11, float v12, float v13, float v14,
                float v15, float v16, float v17, float v18, float v19,
                float v20) {
            token.matrixEnabled = 1;
            token.matrixValue0 = v0;
            token.matrixValue2 = v2;
            token.matrixValue3 = v3;
            token.matrixValue4 = v4;
            token.matrixValue5 = v5;
            token.matrixValue1 = v1;
            token.matrixValue6 = v6;
            token.matrixValue7 = v7;
            token.matrixValue8 = v8;
            token.matrixValue9 = v9;
            token.matrixValue10 = v10;
            token.matrixValue11 = v11;
            token.matrixValue12 = v12;
            token.matrixValue13 = v13;
            token.matrixValue14 = v14;
            token.matrixValue15 = v15;
            token.matrixValue16 = v16;
            token.matrixValue17 = v17;
            token.matrixValue18 = v18;
            token.matrixValue19 = v19;
            token.matrixValue20 = v20;
            return this;
        }

        /**
         * arr must hold at least 21 values; index k goes to matrixValuek, and anything past index
         * 20 is ignored. A shorter array throws ArrayIndexOutOfBoundsException after matrixEnabled
         * and the earlier fields are already set. A null arr throws NullPointerException with
         * matrixEnabled already 1.
         */
        public Builder setMatrixArray(float[] arr) {
            token.matrixEnabled = 1;
            token.matrixValue0 = arr[0];
            token.matrixValue1 = arr[1];
            token.matrixValue2 = arr[2];
            token.matrixValue3 = arr[3];
            token.matrixValue4 = arr[4];
            token.matrixValue5 = arr[5];
            token.matrixValue6 = arr[6];
            token.matrixValue7 = arr[7];
            token.matrixValue8 = arr[8];
            token.matrixValue9 = arr[9];
            token.matrixValue10 = arr[10];
            token.matrixValue11 = arr[11];
            token.matrixValue12 = arr[12];
            token.matrixValue13 = arr[13];
            token.matrixValue14 = arr[14];
            token.matrixValue15 = arr[15];
            token.matrixValue16 = arr[16];
            token.matrixValue17 = arr[17];
            token.matrixValue18 = arr[18];
            token.matrixValue19 = arr[19];
            token.matrixValue20 = arr[20];
            return this;
        }
    }
}
