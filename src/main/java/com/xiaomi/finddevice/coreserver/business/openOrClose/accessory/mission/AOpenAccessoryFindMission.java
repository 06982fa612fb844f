/*
 * Runs the full open-accessory flow as five tasks in order: condition check, fetch accessory info,
 * open online find, open offline find, then the success executor. Each finished task's
 * AccessoryOpenBean output is handed to the next factory call, so data gathered early travels
 * forward in the same bean. getNextTask routes on the finished task's type. Only the condition
 * check and the online-find step can stop the chain early by returning null. Subclasses can
 * override the check methods and getNextTask to drop steps.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;

/**
 * 打开外设 - 上线找任务
 */
public abstract class AOpenAccessoryFindMission extends Mission {

    private static final String TAG = "OpenAccessoryOperation_OpenAccessoryFindMission";

    /**
     * Starting bean, read only by createFirstTask.
     */
    private final AccessoryOpenBean params;

    public AOpenAccessoryFindMission(MissionStateListener listener, AccessoryOpenBean params) {
        super(listener);
        this.params = params;
    }

    // 检查 "打开找任务" 结果, 合法则加入"打开离线找任务", 不合法则返回 null
    public Task checkOpenFindTaskAndDoNext(AccessoryOpenBean resultParams) {
        // Offline find only starts once online find has produced a cloud response; without one the
        // mission ends there.
        if (resultParams.getOpenCloudResponse() != null) {
            return OpenTaskFactory.createAccessoryOpenOfflineFindTask(resultParams);
        } else {
            return null;
        }
    }

    // 检查"检查打开条件"结果, 合法则加入"获取找入参任务", 不合法则返回 null
    public Task checkOpenConditionAndDoNext(AccessoryOpenBean resultParams) {
        if (resultParams.getCheckOpenConditionsResult()) {
            return OpenTaskFactory.createAccessoryGetInfoTask(resultParams);

        } else {
            return null;
        }
    }

    // "获取找入参任务" 完成后, 加入"打开找任务"
    public Task checkGetInfoTaskAndDoNext(AccessoryOpenBean resultParams) {
        // The info task's output is not inspected; open find always follows it.
        return OpenTaskFactory.createAccessoryOpenFindTask(resultParams);
    }

    // "打开离线找任务" 完成后, 加入"打开成功任务"
    public Task checkOpenOfflineFindTaskAndDoNext(AccessoryOpenBean resultParams) {
        return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(resultParams);
    }

    @Override
    public Task createFirstTask() {
        return OpenTaskFactory.createAccessoryCheckOpenConditionTask(params);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        // outParams must be a non-null AccessoryOpenBean. Worked path: the condition check passes,
        // then the info task, then open find returns a response, then offline find, then the
        // success task. Any task not matching these four types gets null.
        AccessoryOpenBean resultParams = (AccessoryOpenBean) outParams;
        if (lastTask instanceof ACheckAccessoryOpenConditionTask) {
            return checkOpenConditionAndDoNext(resultParams);
        } else if (lastTask instanceof AGetAccessoryInfoTask) {
            return checkGetInfoTaskAndDoNext(resultParams);
        } else if (lastTask instanceof AOpenAccessoryFindTask) {
            return checkOpenFindTaskAndDoNext(resultParams);
        } else if (lastTask instanceof AOpenAccessoryOfflineFindTask) {
            return checkOpenOfflineFindTaskAndDoNext(resultParams);
        } else {
            return null;
        }
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        // Errors at any step end the mission, with no recovery task.
        return null;
    }
}
