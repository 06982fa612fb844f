/*
 * Shortens the parent's open-find flow to three tasks: condition check, online open find, then the
 * success executor. Both check methods are overridden, and getNextTask routes on only these two
 * task types, so the parent's info and offline-find steps are never reached. Null from a failed
 * check or an unknown task type ends the mission. Error handling stays with the parent, which
 * returns null.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;

public class OpenAirpodsFindMission extends AOpenAccessoryFindMission {

    private static final String TAG = "OpenAccessoryOperation_OpenAirpodsFindMission";

    public OpenAirpodsFindMission(Mission.MissionStateListener listener, AccessoryOpenBean params) {
        super(listener, params);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        // Worked path: the condition check passes and open find is created. Open find then returns
        // a cloud response and the success task is created. That task matches neither branch and
        // gets null, ending the chain.
        AccessoryOpenBean resultParams = (AccessoryOpenBean) outParams;
        if (lastTask instanceof ACheckAccessoryOpenConditionTask) {
            return checkOpenConditionAndDoNext(resultParams);
        } else if (lastTask instanceof AOpenAccessoryFindTask) {
            return checkOpenFindTaskAndDoNext(resultParams);
        } else {
            // An AGetAccessoryInfoTask or AOpenAccessoryOfflineFindTask also lands here, because
            // the parent's branches for them are not used.
            return null;
        }
    }

    /**
     * airpods 跳过获取找入参任务, 条件合法则直接加入"打开找任务"
     */
    @Override
    public Task checkOpenConditionAndDoNext(AccessoryOpenBean resultParams) {
        if (resultParams.getCheckOpenConditionsResult()) {
            return OpenTaskFactory.createAccessoryOpenFindTask(resultParams);
        } else {
            return null;
        }
    }

    /**
     * airpods 没有离线找, 打开找成功后直接加入"打开成功任务"
     */
    @Override
    public Task checkOpenFindTaskAndDoNext(AccessoryOpenBean resultParams) {
        if (resultParams.getOpenCloudResponse() != null) {
            return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(resultParams);
        } else {
            return null;
        }
    }
}
