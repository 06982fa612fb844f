/*
 * Online close-find mission for an IoT device. With no overrides, its whole flow is
 * ACloseAccessoryFindMission acting on the AccessoryCloseBean passed in.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;

/**
 * IOT设备在线关闭寻找任务
 */

public class CloseIotDeviceFindMission extends ACloseAccessoryFindMission {

    public CloseIotDeviceFindMission(Mission.MissionStateListener stateListener, AccessoryCloseBean resultParam) {
        super(stateListener, resultParam);
    }
}
