/*
 * Online open-find mission for an IoT device. It overrides two step checks of
 * AOpenAccessoryFindMission that read the shared AccessoryOpenBean and return the next Task, or
 * null to chain nothing. A missing accessory-info response stops the mission. The open-find check
 * can jump straight to the success task.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;

/**
 * IOT设备在线开启寻找任务
 */

public class OpenIotDeviceFindMission extends AOpenAccessoryFindMission {
    private static final String TAG = "OpenAccessoryOperation_OpenIotDeviceFindMission";

    public OpenIotDeviceFindMission(Mission.MissionStateListener stateListener, AccessoryOpenBean resultParam) {
        super(stateListener, resultParam);
    }

    @Override
    public Task checkGetInfoTaskAndDoNext(AccessoryOpenBean resultParam) {
        // 如果获取配件信息没有成功，停止开启寻找
        if (resultParam.getGetAccessoryInfoResponse() == null) {
            // A null result chains no next task, so the parent's info check does not run.
            return null;
        }
        return super.checkGetInfoTaskAndDoNext(resultParam);
    }

    @Override
    public Task checkOpenFindTaskAndDoNext(AccessoryOpenBean resultParam) {
        // 如果设备支持新寻找，但是开启寻找没有返回结果或者不在开启寻找阶段，直接创建成功处理任务
        // 否则交由父类处理
        if (resultParam.getIsSupportNewFind() && (resultParam.getOpenAccessoryResponse() == null || !resultParam.isSetUpFindStage())) {
            // Example: new find is on and the open response is null, so the success task is
            // returned without the parent. With new find off, the parent always decides.
            return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(resultParam);
        }
        return super.checkOpenFindTaskAndDoNext(resultParam);
    }
}
