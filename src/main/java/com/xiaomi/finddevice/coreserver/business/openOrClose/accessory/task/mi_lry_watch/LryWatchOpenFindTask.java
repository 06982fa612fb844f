/*
 * Opens find for a watch accessory. It decides whether the open command must be sent and records
 * the watch locally once data is updated. The send check reads the get-info response and the cloud
 * open response from the open bean, so earlier steps must have filled both. After the inherited
 * immediate update, the watch row keyed by its Lyra did is loaded or created and then written
 * back.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import response.BindInfoResponse;
import response.ResponseContent;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.LyrDeviceDao;
import com.xiaomi.finddevice.protocol.LyrDeviceEntity;

import app.device.common.TimeUtils;

import app.proxy.Logger;

public class LryWatchOpenFindTask extends AOpenAccessoryFindTask {
    private static final String TAG = "OpenAccessoryOperation_LryWatchOpenFindTask";
    private final AccessoryOpenBean mParams;

    public LryWatchOpenFindTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public boolean checkSendCmdConditions() throws StepTask.TaskException {
        // 1. 不支持新查找规范时不发送指令
        if (!this.mParams.getIsSupportNewFind()) {
            return false;
        }
        // 2. 首个已开启查找的配件，若云端阶段不为0，则直接沿用已有信息，不发送指令
        for (ResponseContent content : this.mParams.getGetAccessoryInfoResponse().getResponseMap().values()) {
            // Every map value must be a BindInfoResponse or this cast throws ClassCastException.
            BindInfoResponse deviceInfo = (BindInfoResponse) content;
            if (1 == deviceInfo.getAccessoryFindEnable()) {
                if (this.mParams.getOpenCloudResponse().stage != 0) {
                    Logger.info(TAG, "watch has data, stage = "
                            + this.mParams.getOpenCloudResponse().stage);
                    this.mParams.setOpenAccessoryResponse(mParams.getGetAccessoryInfoResponse());
                    this.mParams.setSetUpFindStage(true);
                    return false;
                }
                break;
            }
        }

        return super.checkSendCmdConditions();
    }

    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }

    @Override
    public void updateDataImmediately() {
        super.updateDataImmediately();
        AppDatabase db = AppDatabase.Companion.getInstance(Application.getCurrent());
        LyrDeviceDao dao = db.lyrDeviceDao();
        // 新查找设备
        String watchSn = mParams.getLyraDid();
        String appDid = mParams.getOpenCloudResponse().fid;
        String watchName = mParams.getDeviceName();
        // An existing row is reused or a new one is created. Its fid, connection flag, name and
        // server-time timestamp are then overwritten before the insert.
        LyrDeviceEntity watchEntity = dao.getById(watchSn);
        if (watchEntity == null) {
            watchEntity =  new LyrDeviceEntity(watchSn);
        }
        watchEntity.setFid(appDid);
        watchEntity.setIsConnect(true);
        watchEntity.setLryDeviceName(watchName);
        watchEntity.setUpdateTimestamps(TimeUtils.currentServerTime());
        dao.insert(watchEntity);
    }
}
