/*
 * Runs the open-accessory offline-only flow: an open-condition check on the stored bean, then open
 * offline find, then the success executor task. It skips the accessory-info and online-find steps
 * of the full open flow. Steps are chosen by the type of the finished task. A failed condition
 * check, an unknown task type or any error returns null and ends the mission.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;

/**
 * 打开外设 - 离线找任务
 */
public abstract class AOpenAccessoryOfflineFindMission extends Mission {

    private static final String TAG = "OpenAccessoryOperation_OpenAccessoryOfflineFindMission";

    /**
     * Starting bean, read only by createFirstTask.
     */
    private final AccessoryOpenBean params;

    public AOpenAccessoryOfflineFindMission(MissionStateListener listener, AccessoryOpenBean params) {
        super(listener);
        this.params = params;
    }

    // "打开离线找任务" 完成后, 加入"打开成功任务"
    public Task checkOpenOfflineFindAndDoNext(AccessoryOpenBean resultParams) {
        // The offline-find result is not checked before the success task is created.
        return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(resultParams);
    }

    // 检查"检查打开条件"结果, 合法则加入"打开离线找任务", 不合法则返回 null
    public Task checkOpenConditionAndDoNext(AccessoryOpenBean resultParams) {
        if (resultParams.getCheckOpenConditionsResult()) {
            return OpenTaskFactory.createAccessoryOpenOfflineFindTask(resultParams);
        } else {
            return null;
        }
    }

    @Override
    public Task createFirstTask() {
        return OpenTaskFactory.createAccessoryCheckOpenConditionTask(params);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        // outParams must be a non-null AccessoryOpenBean; the success executor or any unlisted
        // task type falls through to null.
        AccessoryOpenBean resultParams = (AccessoryOpenBean) outParams;
        if (lastTask instanceof ACheckAccessoryOpenConditionTask) {
            return checkOpenConditionAndDoNext(resultParams);
        } else if (lastTask instanceof AOpenAccessoryOfflineFindTask) {
            return checkOpenOfflineFindAndDoNext(resultParams);
        } else {
            return null;
        }
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        // No recovery task on error; the mission stops.
        return null;
    }
}
