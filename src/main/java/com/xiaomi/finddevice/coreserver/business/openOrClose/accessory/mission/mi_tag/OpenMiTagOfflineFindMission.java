/*
 * Opens offline find for the MiTag accessory through AOpenAccessoryOfflineFindMission with no
 * changed behaviour; the class keeps a log tag and passes the state listener and open parameters
 * to the parent constructor.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;

/**
 * 打开小米tag离线查找设置
 *
 */
public class OpenMiTagOfflineFindMission extends AOpenAccessoryOfflineFindMission {

    private static final String TAG = "OpenAccessoryOperation_OpenOpenMiTagOfflineFindMission";

    public OpenMiTagOfflineFindMission(Mission.MissionStateListener missionStateListener,
                                       AccessoryOpenBean mParams) {
        super(missionStateListener, mParams);
    }
}
