/*
 * Offline open-find mission for an earphone. It continues into the parent's offline-open check
 * only when the offline cloud open call left a response in the AccessoryOpenBean.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;

/**
 * 耳机开启离线寻找任务
 */

public class OpenEarphoneOfflineFindMission extends AOpenAccessoryOfflineFindMission {
    private static final String TAG = "OpenAccessoryOperation_OpenEarphoneOfflineFindMission";

    public OpenEarphoneOfflineFindMission(Mission.MissionStateListener stateListener, AccessoryOpenBean resultParam) {
        super(stateListener, resultParam);
    }

    @Override
    public Task checkOpenOfflineFindAndDoNext(AccessoryOpenBean resultParam) {
        if (resultParam.getOpenOfflineCloudResponse() == null) {
            // A null response chains no next task. The child-watch and IoT offline open missions
            // do not make this check; they run the parent step unchanged.
            return null;
        }
        return super.checkOpenOfflineFindAndDoNext(resultParam);
    }
}
