/*
 * Offline close-find mission for an IoT device. It inherits every step of
 * ACloseAccessoryOfflineFindMission without change, using the supplied AccessoryCloseBean.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;

/**
 * IOT设备关闭离线寻找任务
 */

public class CloseIotDeviceOfflineFindMission extends ACloseAccessoryOfflineFindMission {

    public CloseIotDeviceOfflineFindMission(Mission.MissionStateListener stateListener, AccessoryCloseBean resultParam) {
        super(stateListener, resultParam);
    }
}
