/*
 * A Parcelable error type that adds a table of integer error codes to the base Error. It adds no
 * fields of its own, so construction and parceling pass straight through to the superclass. The
 * CREATOR makes unparceled values come back as PluginError rather than the base type.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginError extends com.xiaomi.smarthome.core.entity.Error {

    /**
     * All codes here are negative except ERROR_CODE_0. They fall into the ranges -661..-671,
     * -701..-714, -800..-809 and -900..-901, plus small and four-digit values further down.
     */
    public static final int ERROR_CODE_661 = -661;
    public static final int ERROR_CODE_662 = -662;
    public static final int ERROR_CODE_663 = -663;
    public static final int ERROR_CODE_664 = -664;
    public static final int ERROR_CODE_665 = -665;
    public static final int ERROR_CODE_666 = -666;
    public static final int ERROR_CODE_667 = -667;
    public static final int ERROR_CODE_668 = -668;
    public static final int ERROR_CODE_669 = -669;
    public static final int ERROR_CODE_670 = -670;
    public static final int ERROR_CODE_671 = -671;

    public static final int ERROR_CODE_701 = -701;
    public static final int ERROR_CODE_702 = -702;
    public static final int ERROR_CODE_703 = -703;
    public static final int ERROR_CODE_704 = -704;
    public static final int ERROR_CODE_705 = -705;
    public static final int ERROR_CODE_706 = -706;
    public static final int ERROR_CODE_707 = -707;
    public static final int ERROR_CODE_708 = -708;
    public static final int ERROR_CODE_709 = -709;
    public static final int ERROR_CODE_710 = -710;
    public static final int ERROR_CODE_711 = -711;
    public static final int ERROR_CODE_712 = -712;
    public static final int ERROR_CODE_713 = -713;
    public static final int ERROR_CODE_714 = -714;

    public static final int ERROR_CODE_800 = -800;
    public static final int ERROR_CODE_801 = -801;
    public static final int ERROR_CODE_802 = -802;
    /**
     * These four-digit values carry the suffix in the name as well, so ERROR_CODE_8030 is -8030,
     * not a variant of -803. No ERROR_CODE_803 is defined.
     */
    public static final int ERROR_CODE_8030 = -8030;
    public static final int ERROR_CODE_8031 = -8031;
    public static final int ERROR_CODE_8032 = -8032;
    public static final int ERROR_CODE_8033 = -8033;
    public static final int ERROR_CODE_804 = -804;
    public static final int ERROR_CODE_805 = -805;
    public static final int ERROR_CODE_806 = -806;
    public static final int ERROR_CODE_807 = -807;
    public static final int ERROR_CODE_808 = -808;
    public static final int ERROR_CODE_809 = -809;

    public static final int ERROR_CODE_900 = -900;
    public static final int ERROR_CODE_901 = -901;

    /**
     * Zero is the only non-negative code, so callers can tell it apart from every failure code
     * with a sign check.
     */
    public static final int ERROR_CODE_0 = 0;
    public static final int ERROR_CODE_1 = -1;
    public static final int ERROR_CODE_2 = -2;
    public static final int ERROR_CODE_1001 = -1001;
    public static final int ERROR_CODE_1002 = -1002;
    public static final int ERROR_CODE_1003 = -1003;
    public static final int ERROR_CODE_1004 = -1004;
    public static final int ERROR_CODE_1005 = -1005;
    public static final int ERROR_CODE_1006 = -1006;

    /**
     * Both arguments are forwarded unchanged; nothing checks that error is one of the constants
     * above.
     */
    public PluginError(int error, String msg) {
        super(error, msg);
    }

    /**
     * Reading is left entirely to the superclass, which is correct only because writeToParcel also
     * writes nothing beyond the superclass's data.
     */
    public PluginError(Parcel in) {
        super(in);
    }

    /**
     * Without this CREATOR, unparceling would not produce PluginError instances.
     */
    public static final Parcelable.Creator<PluginError> CREATOR = new Parcelable.Creator<PluginError>() {
        @Override
        public PluginError createFromParcel(Parcel in) {
            return new PluginError(in);
        }

        @Override
        public PluginError[] newArray(int size) {
            return new PluginError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing exactly the superclass format keeps this in step with PluginError(Parcel).
        // Adding fields here requires matching reads there.
        super.writeToParcel(dest, flags);
    }


}
