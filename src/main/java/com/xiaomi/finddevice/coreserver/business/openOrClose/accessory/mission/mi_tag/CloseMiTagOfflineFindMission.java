/*
 * Closes offline find for the MiTag accessory through ACloseAccessoryOfflineFindMission without
 * any change in behaviour; the subclass holds a log tag and forwards the state listener and close
 * parameters to the parent constructor.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;

/**
 * 关闭小米tag离线查找设置
 *
 */
public class CloseMiTagOfflineFindMission extends ACloseAccessoryOfflineFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseMiTagOfflineFindMission";

    public CloseMiTagOfflineFindMission(Mission.MissionStateListener missionStateListener, AccessoryCloseBean params) {
        super(missionStateListener, params);
    }
}
