/*
 * Online open-find mission for a child watch. It overrides two step checks of
 * AOpenAccessoryFindMission; each reads the shared AccessoryOpenBean and returns the next Task, or
 * null to chain nothing. The info check stops when no accessory-info response is stored. The
 * open-find check can jump straight to the success task.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;

/**
 * 子手表在线开启寻找任务
 */

public class OpenChildWatchFindMission extends AOpenAccessoryFindMission {
    private static final String TAG = "OpenAccessoryOperation_OpenChildWatchFindMission";

    public OpenChildWatchFindMission(Mission.MissionStateListener stateListener, AccessoryOpenBean resultParam) {
        super(stateListener, resultParam);
    }

    @Override
    public Task checkGetInfoTaskAndDoNext(AccessoryOpenBean resultParam) {
        // 如果获取配件信息没有成功，停止开启寻找
        if (resultParam.getGetAccessoryInfoResponse() == null) {
            // A null result chains no next task, so the parent's info check is never reached.
            return null;
        }
        return super.checkGetInfoTaskAndDoNext(resultParam);
    }

    @Override
    public Task checkOpenFindTaskAndDoNext(AccessoryOpenBean resultParam) {
        // 如果设备支持新寻找，但是开启寻找没有返回结果或者不在开启寻找阶段，直接创建成功处理任务
        // 否则交由父类处理
        if (resultParam.getIsSupportNewFind() && (resultParam.getOpenAccessoryResponse() == null || !resultParam.isSetUpFindStage())) {
            // Example: new find is supported and an open response exists, but isSetUpFindStage is
            // false, so the success task is still returned. The parent decides only when new find
            // is off, or when a response exists and the set-up stage is reached.
            return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(resultParam);
        }
        return super.checkOpenFindTaskAndDoNext(resultParam);
    }
}
