/*
 * Opens find for the MiTag accessory on the AOpenAccessoryFindMission flow. The single override
 * stops the mission by returning null when no accessory info response was stored on the
 * AccessoryOpenBean. In every other case it lets the parent choose the next task.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;

/**
 * 挂机查找开启小米tag相关Mission
 *
 */
public class OpenMiTagFindMission extends AOpenAccessoryFindMission {

    private static final String TAG = "OpenAccessoryOperation_OpenOpenMiTagFindMission";

    public OpenMiTagFindMission(Mission.MissionStateListener missionStateListener, AccessoryOpenBean accessoryOpenBean) {
        super(missionStateListener, accessoryOpenBean);
    }

    @Override
    public Task checkGetInfoTaskAndDoNext(AccessoryOpenBean params) {
        if (params.getGetAccessoryInfoResponse() == null) {
            return null;
        }
        return super.checkGetInfoTaskAndDoNext(params);
    }
}
