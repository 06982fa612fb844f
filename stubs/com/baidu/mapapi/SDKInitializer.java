// Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK (map renderer; outside code the
// tree lacks, no registry serves a JVM-usable build). Records the privacy consent and initialisation;
// nothing native is loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile boolean sAgreePrivacy;
    private static volatile boolean sInitialized;
    private static volatile CoordType sCoordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static boolean getAgreePrivacy() {
        return sAgreePrivacy;
    }

    /** Like the SDK, refuses to initialise before the privacy consent was given. */
    public static void initialize(Context context) {
        if (!sAgreePrivacy) {
            throw new IllegalStateException("SDKInitializer.setAgreePrivacy(context, true) must come first");
        }
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setCoordType(CoordType type) {
        sCoordType = type;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }
}
