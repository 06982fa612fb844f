/*
 * Uses the parent's open offline-find flow unchanged, passing the listener and open bean straight
 * through. The class only gives that flow a concrete type for this accessory.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;

public class OpenAirpodsOfflineFindMission extends AOpenAccessoryOfflineFindMission {
    public OpenAirpodsOfflineFindMission(Mission.MissionStateListener listener, AccessoryOpenBean params) {
        super(listener, params);
    }
}
