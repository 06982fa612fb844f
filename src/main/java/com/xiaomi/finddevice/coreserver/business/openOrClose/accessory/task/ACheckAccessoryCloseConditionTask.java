/*
 * Runs a single check step before an accessory is closed: the account must not be one without a
 * password, and the network must be connected. The StepTask loop drives runTaskAtStep. A null step
 * yields CHECK_CONDITION, and running that step performs the check and returns null, which ends
 * the task. The outcome is written into the shared AccessoryCloseBean as a stage code plus a
 * boolean result.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import android.content.Context;

import network.NetworkUtils;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;

import app.device.common.AccountHelper;

/**
 * 挂机查找关闭前检查条件Task
 *
 */
public abstract class ACheckAccessoryCloseConditionTask extends StepTask {

    private static final String TAG = "CloseAccessoryOperation_ACheckAccessoryCloseConditionTask";

    private final AccessoryCloseBean mParams;

    //检查条件步骤
    public static class ACheckAccessoryCloseConditionTaskStep extends StepTask.RunTaskStep {
        // 检查条件
        public final static RunTaskStep CHECK_CONDITION = new ACheckAccessoryCloseConditionTaskStep("CHECK_CONDITION");

        public ACheckAccessoryCloseConditionTaskStep(String name) {
            super(name);
        }
    }

    public ACheckAccessoryCloseConditionTask(AccessoryCloseBean params) {
        super(params);
        mParams = params;
    }

    @Override
    public void onFinish() {
        doFinish(mParams);
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep step) throws TaskException {
        // A null step means the task is just starting, so the first step is handed back to the
        // loop instead of being run.
        if (step == null) {
            return ACheckAccessoryCloseConditionTaskStep.CHECK_CONDITION;
        }

        if (ACheckAccessoryCloseConditionTaskStep.CHECK_CONDITION == step) {
            checkCondition();
        } else {
            // CHECK_CONDITION is the only step this task defines, so any other step object is
            // rejected.
            throw new IllegalStateException("should not reach here");
        }
        return null;
    }

    /**
     * 检查条件
     */
    public void checkCondition() throws TaskException {
        Context context = mParams.getContext();
        // Each failing check stores its own error code (1002 for the account, 1003 for the
        // network) and a false result before calling breakTaskByException.
        if (AccountHelper.hasAccountWithoutPassword(context)) {
            mParams.setStageErrorCode(1002);
            mParams.setCheckOpenConditionsResult(false);
            breakTaskByException(new IllegalStateException("account expired, abort task"));
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            mParams.setStageErrorCode(1003);
            mParams.setCheckOpenConditionsResult(false);
            breakTaskByException(new IllegalStateException("network error, abort task"));
        }
        // On success the bean gets success code 1000 and a true result, so later readers see both
        // fields set consistently.
        mParams.setStageSuccessCode(1000);
        mParams.setCheckOpenConditionsResult(true);
    }
}
