/*
 * Turns on offline find. It binds through CloudApi, saves the enabled flag, triggers the
 * offline-status-changed batch job, and asks DeviceListBusiness to refresh its list if it is in
 * front, then reports true or false through doFinish. The client is released in finally.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task;

import android.content.Context;

import job.JobEvent;

import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import account.auth.CloudApi;

import app.bluetooth.OfflineFindSettings;

import app.proxy.Logger;

public class TaskOpenPhoneOfflineFind extends Task {

    public static final String TAG = "TaskOpenPhoneOfflineFind";

    private final Context mContext;

    public TaskOpenPhoneOfflineFind(Object params) {
        super(params);
        mContext = (Context) params;
    }

    @Override
    public void run(Object params) {
        CloudApi cloudApi = CloudApi.create(mContext,
                DeviceTypeBasedFactory.getDeviceCredentialManager(mContext));
        try {
            // If this throws, the local flag, the job and the list refresh are all skipped, and
            // false is reported.
            cloudApi.bindOfflineFind();
            OfflineFindSettings.setOfflineFindEnabled(mContext, true);
            BatchJobService.triggerNow(mContext, JobEvent.FIND_DEVICE_OFFLINE_STATUS_CHANGED);
            DeviceListBusiness.getInstance().updateListIfInFront();
            doFinish(true);
        } catch (Exception e) {
            Logger.error(TAG, "open phone offline find failed :" + e);
            doFinish(false);
        } finally {
            cloudApi.release();
        }
    }
}
