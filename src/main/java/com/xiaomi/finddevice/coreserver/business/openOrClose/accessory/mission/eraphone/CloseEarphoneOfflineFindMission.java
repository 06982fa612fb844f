/*
 * Offline close-find mission for an earphone. It keeps the parent's offline close flow, but stops
 * it when the close-offline cloud request left no response in the AccessoryCloseBean, logging the
 * abort under TAG.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;

import app.proxy.Logger;

/**
 * 耳机关闭离线寻找任务
 */

public class CloseEarphoneOfflineFindMission extends ACloseAccessoryOfflineFindMission {

    private static final String TAG = "CloseAccessoryOperation_CloseEarphoneOfflineFindMission";

    public CloseEarphoneOfflineFindMission(Mission.MissionStateListener stateListener, AccessoryCloseBean resultParam) {
        super(stateListener, resultParam);
    }

    @Override
    public Task checkCloseOfflineFindAndDoNext(AccessoryCloseBean resultParam) {
        if (resultParam.getCloseOfflineCloudFindResponse() == null) {
            Logger.log(TAG, "close offline find failed, abort mission");
            // Returning null chains no next task, so the parent check never sees a missing
            // response.
            return null;
        }
        return super.checkCloseOfflineFindAndDoNext(resultParam);
    }
}
