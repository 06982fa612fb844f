/*
 * Offline close-find mission for a child watch. It adds no checks of its own, so the whole offline
 * close flow and its handling of the AccessoryCloseBean belong to
 * ACloseAccessoryOfflineFindMission.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;

/**
 * 子手表关闭离线寻找任务
 */

public class CloseChildWatchOfflineFindMission extends ACloseAccessoryOfflineFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseChildWatchOfflineFindMission";

    public CloseChildWatchOfflineFindMission(Mission.MissionStateListener stateListener, AccessoryCloseBean resultParam) {
        super(stateListener, resultParam);
    }
}
