/*
 * Online close-find mission for an earphone. It has no overrides, so the close-find flow of
 * ACloseAccessoryFindMission runs unchanged on the listener and AccessoryCloseBean given to the
 * constructor.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;

/**
 * 耳机在线关闭寻找任务
 */

public class CloseEarphoneFindMission extends ACloseAccessoryFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseEarphoneFindMission";

    public CloseEarphoneFindMission(Mission.MissionStateListener stateListener, AccessoryCloseBean resultParam) {
        super(stateListener, resultParam);
    }
}
