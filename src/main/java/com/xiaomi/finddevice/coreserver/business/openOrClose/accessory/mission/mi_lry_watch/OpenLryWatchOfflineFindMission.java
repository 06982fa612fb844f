/*
 * Opens offline find for the lry watch accessory using AOpenAccessoryOfflineFindMission, with one
 * extra guard. Before the parent picks the next task, the override checks that an offline cloud
 * open response was stored on the AccessoryOpenBean. When that response is null, the method
 * returns null and the mission goes no further.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;

/**
 * 打开lry手表离线查找设置
 *
 */
public class OpenLryWatchOfflineFindMission extends AOpenAccessoryOfflineFindMission {

    private static final String TAG = "OpenAccessoryOperation_OpenLryWatchOfflineFindMission";

    public OpenLryWatchOfflineFindMission(Mission.MissionStateListener missionStateListener,
                                          AccessoryOpenBean mParams) {
        super(missionStateListener, mParams);
    }

    @Override
    public Task checkOpenOfflineFindAndDoNext(AccessoryOpenBean params) {
        if (params.getOpenOfflineCloudResponse() == null) {
            return null;
        }
        return super.checkOpenOfflineFindAndDoNext(params);
    }
}
