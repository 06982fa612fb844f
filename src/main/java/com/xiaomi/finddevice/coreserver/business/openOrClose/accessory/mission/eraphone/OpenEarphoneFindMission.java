/*
 * Online open-find mission for an earphone. Its info check is chosen by getIsSupportNewFind: with
 * new find, the accessory-info response must exist; without it, the model name must pass
 * NativePolicy's legacy earphone check. Any failure logs and returns null, leaving no next task.
 * The open-find check can skip to the success task.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenTaskFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;

import app.bluetooth.NativePolicy;

import app.proxy.Logger;

/**
 * 耳机在线开启寻找任务
 */

public class OpenEarphoneFindMission extends AOpenAccessoryFindMission {
    private static final String TAG = "OpenAccessoryOperation_OpenEarphoneFindMission";

    public OpenEarphoneFindMission(Mission.MissionStateListener stateListener, AccessoryOpenBean resultParam) {
        super(stateListener, resultParam);
    }

    @Override
    public Task checkGetInfoTaskAndDoNext(AccessoryOpenBean resultParam) {
        if (resultParam.getIsSupportNewFind()) {
            // 如果获取配件信息没有成功， 停止任务
            if (resultParam.getGetAccessoryInfoResponse() == null) {
                Logger.log(TAG, "get earphone info failed, abort mission");
                return null;
            }
        } else { //不支持新的开启流程的时候调用静态校验
            //校验白名单
            if (!NativePolicy.getInstance().isLegacyEarphoneModel(resultParam.getModelName())) {
                Logger.log(TAG, "earphone not in white list, abort mission");
                return null;
            }
        }
        return super.checkGetInfoTaskAndDoNext(resultParam);
    }

    @Override
    public Task checkOpenFindTaskAndDoNext(AccessoryOpenBean resultParam) {
        // 如果设备支持新寻找，但是开启寻找没有返回结果或者不在开启寻找阶段，直接创建成功处理任务
        // 否则交由父类处理
        if (resultParam.getIsSupportNewFind() && (resultParam.getOpenAccessoryResponse() == null || !resultParam.isSetUpFindStage())) {
            // Chosen when new find is on and either the open response is null or the set-up stage
            // was not reached; otherwise the parent decides.
            return OpenTaskFactory.createAccessoryOnSuccessExecutorTask(resultParam);
        }
        return super.checkOpenFindTaskAndDoNext(resultParam);
    }
}
