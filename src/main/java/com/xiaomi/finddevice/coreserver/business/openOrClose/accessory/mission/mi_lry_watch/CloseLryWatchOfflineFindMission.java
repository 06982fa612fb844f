/*
 * Closes offline find for the lry watch accessory through the unchanged
 * ACloseAccessoryOfflineFindMission flow; the class adds only a log tag and passes the state
 * listener and AccessoryCloseBean straight to the parent constructor.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;

/**
 * 关闭lry手表离线查找设置
 *
 */
public class CloseLryWatchOfflineFindMission extends ACloseAccessoryOfflineFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseLryWatchOfflineFindMission";

    public CloseLryWatchOfflineFindMission(Mission.MissionStateListener missionStateListener, AccessoryCloseBean params) {
        super(missionStateListener, params);
    }
}
