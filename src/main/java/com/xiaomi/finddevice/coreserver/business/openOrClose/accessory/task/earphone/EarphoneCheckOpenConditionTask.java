/*
 * Runs the parent's open checks, then makes sure the bean holds a serial number. If the bean's sn
 * is empty, it reads the headset accessory info by the bean's MAC, up to three times and one
 * second apart, and writes the first non-empty sn back into the bean. If no sn is found, it sets
 * stage error 1005 and a failed condition result on the bean, then breaks the task.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;

import app.bluetooth.BleHeadsetUtils;

import app.proxy.Logger;

/**
 * 开启找耳机条件检查Task
 *
 * <br> 开启前的准备，包含：
 * <br> 1、检查父类的开启条件
 * <br> 2、如果参数中没有sn，则从设备获取sn（最多尝试3次）
 * <br> 3、如果2没有拿到sn，则返回失败
 * <br> 4、拿到sn后，更新参数的sn，并且返回成功
 */
public class EarphoneCheckOpenConditionTask extends ACheckAccessoryOpenConditionTask {
    private static final String TAG = "OpenAccessoryOperation_EarphoneCheckOpenConditionTask";

    private final AccessoryOpenBean mParams;

    public EarphoneCheckOpenConditionTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public void checkCondition() throws StepTask.TaskException {
        // If the parent check throws, the sn fetch below never runs.
        super.checkCondition();
        boolean isNeedFetchSn = TextUtils.isEmpty(mParams.getSn());
        Logger.info(TAG, "needFetchSn: " + isNeedFetchSn);

        if (isNeedFetchSn) {
            if (!fetchAndUpdateSn(mParams.getContext())) {
                mParams.setStageErrorCode(1005);
                mParams.setCheckOpenConditionsResult(false);
                StepTask.breakTaskByException(new IllegalStateException("sn invalid"));
            }
        }
    }

    private boolean fetchAndUpdateSn(Context ctx) {
        String device4FSn = fetchSnWithRetry(ctx);
        if (!TextUtils.isEmpty(device4FSn)) {
            mParams.updateSn(device4FSn);
            return true;
        }
        return false;
    }

    private String fetchSnWithRetry(Context ctx) {
        final int MAX_RETRY = 3;
        final long RETRY_DELAY_MS = 1000;

        try {
            // There are three attempts, with a sleep only between them. Attempts 0 and 1 sleep
            // 1000 ms after failing and attempt 2 does not, so a full failure waits about 2 s plus
            // the time of the calls.
            for (int i = 0; i < MAX_RETRY; i++) {
                String sn = getSnFromDevice(ctx, mParams.getMac());
                if (!TextUtils.isEmpty(sn)) {
                    Logger.info(TAG, "Get SN success on retry " + i + ": " + sn);
                    return sn;
                }

                Logger.info(TAG, "Get SN failed on retry " + i);
                if (i < MAX_RETRY - 1) {
                    Thread.sleep(RETRY_DELAY_MS);
                }
            }
            Logger.error(TAG, "Failed to get SN after all retries");
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack still see the interruption; the
            // method then returns null, like any other failure.
            Thread.currentThread().interrupt();
            Logger.error(TAG, "SN fetch interrupted", e);
        } catch (Exception e) {
            Logger.error(TAG, "Error in SN fetch: " + e.getMessage());
        }
        // Null stands for exhausted retries, an interruption or any other exception, and
        // fetchAndUpdateSn treats all of these as failure.
        return null;
    }

    private String getSnFromDevice(Context context, String mac) {
        FcsnProvider.AccessoryInfo deviceEarphonesSettingInfo = BleHeadsetUtils.getHeadsetAccessoryInfo(context, mac);
        // A null info counts as a failed attempt, and the loop tries again.
        if (deviceEarphonesSettingInfo != null) {
            return deviceEarphonesSettingInfo.sn;
        }
        return null;
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();

    }
}
