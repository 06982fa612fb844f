/*
 * Chooses the statistics backend from the international build flag and passes that flag on to
 * init. International builds get the no-op backend, and all others get OneTrack.
 */
package com.xiaomi.finddevice.stat;

import android.content.Context;

import com.xiaomi.finddevice.common.util.MiuiBuild;

public class MiStatHelper {

    public static void initMiuiStat(Context context) {
        boolean isInternational = MiuiBuild.IS_INTERNATIONAL_BUILD;
        FindDeviceStatInterface.FindStatType type = isInternational ? FindDeviceStatInterface.FindStatType.NONE
                : FindDeviceStatInterface.FindStatType.ONETRACK;
        FindDeviceStatInterface.init(context, type, isInternational);
    }
}
