/*
 * Runs the close-accessory offline-find flow in three tasks: a close-condition check on the stored
 * bean, then close offline find, then the close-success executor. Unlike the online close flow,
 * the offline-find result is not inspected, so finishing that task alone leads to the success
 * task. Steps are chosen by the type of the finished task. Null from a failed check, an unknown
 * task type or any error ends the mission.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.CloseTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

/**
 * 关闭外设 - 离线找任务
 */
public abstract class ACloseAccessoryOfflineFindMission extends Mission {

    private static final String TAG = "CloseAccessoryOperation_CloseAccessoryOfflineFindMission";

    /**
     * Starting bean, read only by createFirstTask; later steps use the bean each finished task
     * reports.
     */
    private final AccessoryCloseBean mParams;

    public ACloseAccessoryOfflineFindMission(MissionStateListener listener, AccessoryCloseBean params) {
        super(listener);
        this.mParams = params;
    }

    // "关闭离线找任务" 完成后, 加入"关闭成功任务"
    public Task checkCloseOfflineFindAndDoNext(AccessoryCloseBean resultParams) {
        // Nothing in the result is checked, so the success task follows whenever offline find
        // finishes without error.
        return CloseTaskFactory.createOnCloseSuccessExecutorTask(resultParams);
    }

    // 检查"检查关闭条件"结果, 合法则加入"关闭离线找任务", 不合法则返回 null
    public Task checkOpenConditionAndDoNext(AccessoryCloseBean resultParams) {
        if (resultParams.getCheckOpenConditionsResult()) {
            return CloseTaskFactory.createCloseOfflineFindTask(resultParams);

        } else {
            return null;
        }
    }

    @Override
    public Task createFirstTask() {
        return CloseTaskFactory.createCheckConditionTask(mParams);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        // outParams must be an AccessoryCloseBean; a task of neither listed type, such as the
        // success executor, gets null and ends the chain.
        AccessoryCloseBean resultParams = (AccessoryCloseBean) outParams;
        if (lastTask instanceof ACheckAccessoryCloseConditionTask) {
            return checkOpenConditionAndDoNext(resultParams);
        } else if (lastTask instanceof ACloseAccessoryOfflineFindTask) {
            return checkCloseOfflineFindAndDoNext(resultParams);
        } else {
            return null;
        }
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        // No retry or fallback task is offered on error.
        return null;
    }
}
