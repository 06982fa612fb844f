/*
 * Offline open-find mission for an IoT device. It overrides nothing, so each offline open step
 * comes from AOpenAccessoryOfflineFindMission, driven by the given AccessoryOpenBean.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;

/**
 * IOT设备开启离线寻找任务
 */

public class OpenIotDeviceOfflineFindMission extends AOpenAccessoryOfflineFindMission {

    public OpenIotDeviceOfflineFindMission(Mission.MissionStateListener stateListener, AccessoryOpenBean resultParam) {
        super(stateListener, resultParam);
    }
}
