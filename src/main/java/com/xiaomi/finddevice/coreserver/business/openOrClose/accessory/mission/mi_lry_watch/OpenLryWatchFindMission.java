/*
 * Opens find for the lry watch accessory on top of AOpenAccessoryFindMission, replacing two of the
 * parent's decision points. After the get-info step it either stops the mission or defers to the
 * parent. After the open step it moves on to the on-success executor task built by OpenTaskFactory
 * on every path.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;

import app.bluetooth.NativePolicy;

import app.proxy.Logger;

/**
 * 挂机查找打开lry手表相关Mission
 *
 */
public class OpenLryWatchFindMission extends AOpenAccessoryFindMission {

    private static final String TAG = "OpenAccessoryOperation_OpenLryWatchFindMission";

    public OpenLryWatchFindMission(Mission.MissionStateListener missionStateListener, AccessoryOpenBean accessoryOpenBean) {
        super(missionStateListener, accessoryOpenBean);
    }

    /**
     * Returning null aborts the mission. With new-find support, a missing accessory info response
     * aborts. Without it, the model name must pass NativePolicy's isLegacyEarphoneModel check, and
     * a model that fails it aborts.
     */
    @Override
    public Task checkGetInfoTaskAndDoNext(AccessoryOpenBean params) {
        if (params.getIsSupportNewFind()) {
            if (params.getGetAccessoryInfoResponse() == null) {
                Logger.warn(TAG, "get  miwatch info failed, abort mission");
                return null;
            }
        } else {
            if (!NativePolicy.getInstance().isLegacyEarphoneModel(params.getModelName())) {
                Logger.warn(TAG, " miwatch not in white list, abort mission");
                return null;
            }
        }
        return super.checkGetInfoTaskAndDoNext(params);
    }

    @Override
    public Task checkOpenFindTaskAndDoNext(AccessoryOpenBean params) {
        if (params.getIsSupportNewFind()) {
            if (params.getOpenAccessoryResponse() == null || !params.isSetUpFindStage()) {
                return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(params);
            }
        }
        return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(params);
    }
}
