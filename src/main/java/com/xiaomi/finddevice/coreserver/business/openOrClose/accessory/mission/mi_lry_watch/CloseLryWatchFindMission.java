/*
 * Closes find for the lry watch accessory by running the ACloseAccessoryFindMission flow
 * unchanged; the subclass adds only a log tag and hands the state listener and close parameters to
 * the parent constructor.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;

/**
 * 挂机查找关闭lry手表相关Mission
 *
 */
public class CloseLryWatchFindMission extends ACloseAccessoryFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseLryWatchFindMission";

    public CloseLryWatchFindMission(Mission.MissionStateListener missionStateListener, AccessoryCloseBean params) {
        super(missionStateListener, params);
    }
}
