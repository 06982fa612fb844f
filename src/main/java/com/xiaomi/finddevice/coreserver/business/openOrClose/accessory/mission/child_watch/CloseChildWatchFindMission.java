/*
 * Online close-find mission for a child watch. It overrides nothing, so every close-find step
 * comes from ACloseAccessoryFindMission, driven by the state listener and AccessoryCloseBean
 * passed in at construction.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;

/**
 * 子手表在线关闭寻找任务
 */

public class CloseChildWatchFindMission extends ACloseAccessoryFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseChildWatchFindMission";

    public CloseChildWatchFindMission(Mission.MissionStateListener stateListener, AccessoryCloseBean resultParam) {
        super(stateListener, resultParam);
    }
}
