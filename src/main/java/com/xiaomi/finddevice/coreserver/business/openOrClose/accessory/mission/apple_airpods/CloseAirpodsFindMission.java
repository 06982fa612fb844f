/*
 * Uses the parent's close-find flow unchanged, passing the listener and close bean straight
 * through. The class only gives that flow a concrete type for this accessory.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;

public class CloseAirpodsFindMission extends ACloseAccessoryFindMission {
    public CloseAirpodsFindMission(Mission.MissionStateListener listener, AccessoryCloseBean params) {
        super(listener, params);
    }
}
