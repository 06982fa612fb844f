/*
 * Closes find for the MiTag accessory on the ACloseAccessoryFindMission flow, replacing only the
 * check that follows the close step. The mission continues to the close-success executor task from
 * CloseTaskFactory only when the bean reports isCloseBrivaTorFindResponse as true. Otherwise it
 * logs a warning and returns null, which ends the mission.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.CloseTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;

import app.proxy.Logger;

/**
 * 挂机查找关闭小米tag相关Mission
 *
 */
public class CloseMiTagFindMission extends ACloseAccessoryFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseMiTagFindMission";

    public CloseMiTagFindMission(Mission.MissionStateListener missionStateListener,
                                 AccessoryCloseBean params) {
        super(missionStateListener, params);
    }

    @Override
    public Task checkCloseFindAndDoNext(AccessoryCloseBean params) {
        if (!params.isCloseBrivaTorFindResponse()) {
            Logger.warn(TAG, "close mi cloud find failed, abort mission");
            return null;
        }
        return CloseTaskFactory.createOnCloseSuccessExecutorTask(params);
    }
}
