/*
 * Offline open-find mission for a child watch. It overrides nothing and keeps no added checks, so
 * every offline open step and its reading of the AccessoryOpenBean come from
 * AOpenAccessoryOfflineFindMission.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;

/**
 * 子手表开启离线寻找任务
 */

public class OpenChildWatchOfflineFindMission extends AOpenAccessoryOfflineFindMission {
    private static final String TAG = "OpenAccessoryOperation_OpenChildWatchOfflineFindMission";

    public OpenChildWatchOfflineFindMission(Mission.MissionStateListener stateListener, AccessoryOpenBean resultParam) {
        super(stateListener, resultParam);
    }
}
