/*
 * Chooses the tracker at startup: international builds get NONE, others ONETRACK, with the build
 * flag passed along.
 */
package app.stat;

import android.content.Context;

import app.device.common.RegionConfig;

public class StatInitializer {

    public static void init(Context context) {
        StatTracker.init(context, RegionConfig.isInternationalBuild ? StatTracker.StatType.NONE : StatTracker.StatType.ONETRACK, RegionConfig.isInternationalBuild);
    }
}
