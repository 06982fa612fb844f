/*
 * Drives the close-accessory find flow as a chain of tasks. It first checks close conditions on
 * the stored bean, then runs the close-find task if that check passes, then runs the close-success
 * executor task if close-find left a cloud response. getNextTask picks each step by the concrete
 * type of the task that just finished and passes that task's output bean on. Returning null from
 * any step, including every error, ends the chain.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.CloseTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;

import app.proxy.Logger;

/**
 * 关闭外设 - 找任务
 */
public abstract class ACloseAccessoryFindMission extends Mission {

    private static final String TAG = "CloseAccessoryOperation_CloseAccessoryFindMission";

    /**
     * Starting bean, read only by createFirstTask; later steps use the bean that each finished
     * task reports.
     */
    private final AccessoryCloseBean mParams;

    public ACloseAccessoryFindMission(MissionStateListener listener, AccessoryCloseBean params) {
        super(listener);
        this.mParams = params;
    }

    // 检查 "关闭找任务" 结果, 合法则加入"关闭成功任务", 不合法则返回 null
    public Task checkCloseFindAndDoNext(AccessoryCloseBean resultParams) {
        // A missing cloud response counts as failure: it is logged under TAG and no success task
        // is scheduled.
        if (resultParams.getCloseCloudResponse() != null) {
            return CloseTaskFactory.createOnCloseSuccessExecutorTask(resultParams);
        } else {
            Logger.logE(TAG, "close accessory find failed, abort mission");
            return null;
        }
    }

    // 检查"检查关闭条件"结果, 合法则加入"关闭找任务", 不合法则返回 null
    public Task checkOpenConditionAndDoNext(AccessoryCloseBean resultParams) {
        if (resultParams.getCheckOpenConditionsResult()) {
            return CloseTaskFactory.createCloseFindTask(resultParams);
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
        // outParams must be a non-null AccessoryCloseBean, since both branches read from it
        // straight after the cast.
        AccessoryCloseBean resultParams = (AccessoryCloseBean) outParams;
        if (lastTask instanceof ACheckAccessoryCloseConditionTask) {
            return checkOpenConditionAndDoNext(resultParams);
        } else if (lastTask instanceof ACloseAccessoryFindTask) {
            return checkCloseFindAndDoNext(resultParams);
        } else {
            return null;
        }
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        // Errors never get a recovery task; null stops the mission at whichever step failed.
        return null;
    }
}
