/*
 * Runs a single check step before an accessory is opened: the account must not be one without a
 * password, and the network must be connected. runTaskAtStep is driven by the StepTask loop. A
 * null step returns CHECK_CONDITION, and running that step calls checkCondition and returns null
 * to finish the task. Results go into the shared AccessoryOpenBean as a stage code and a boolean.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import android.content.Context;

import network.NetworkUtils;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;

import app.device.common.AccountHelper;

/**
 * 挂机查找打开前检查条件Task
 *
 */
public abstract class ACheckAccessoryOpenConditionTask extends StepTask {
    private static final String TAG = "OpenAccessoryOperation_ACheckAccessoryOpenConditionTask";

    private final AccessoryOpenBean mParams;

    //检查条件步骤
    public static class ACheckAccessoryOpenConditionTaskStep extends StepTask.RunTaskStep {
        // 检查条件
        public final static ACheckAccessoryOpenConditionTaskStep CHECK_CONDITION = new ACheckAccessoryOpenConditionTaskStep("CHECK_CONDITION");

        public ACheckAccessoryOpenConditionTaskStep(String name) {
            super(name);
        }
    }

    public ACheckAccessoryOpenConditionTask(AccessoryOpenBean params) {
        super(params);
        mParams = params;
    }

    @Override
    public void onFinish() {
        doFinish(mParams);
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep step) throws TaskException {
        // A null step marks the start of the task, so the first step is returned to the loop
        // rather than executed.
        if (step == null) {
            return ACheckAccessoryOpenConditionTaskStep.CHECK_CONDITION;
        }

        if (ACheckAccessoryOpenConditionTaskStep.CHECK_CONDITION == step) {
            checkCondition();
        } else {
            // Only CHECK_CONDITION belongs to this task; any other step object triggers this
            // exception.
            throw new IllegalStateException("should not reach here");
        }
        return null;
    }

    /**
     * 检查条件
     */
    public void checkCondition() throws TaskException {
        Context context = mParams.getContext();
        // A failed check records its error code (1003 for the account, 1004 for the network) and a
        // false result before calling breakTaskByException.
        if (AccountHelper.hasAccountWithoutPassword(context)) {
            mParams.setStageErrorCode(1003);
            mParams.setCheckOpenConditionsResult(false);
            breakTaskByException(new IllegalStateException("account expired"));
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            mParams.setStageErrorCode(1004);
            mParams.setCheckOpenConditionsResult(false);
            breakTaskByException(new IllegalStateException("network not connected"));
        }
        // The success path leaves code 1000 and a true result in the bean.
        mParams.setStageSuccessCode(1000);
        mParams.setCheckOpenConditionsResult(true);
    }
}
