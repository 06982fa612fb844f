/*
 * Turns off offline find for this phone. It unbinds through CloudApi, stores the disabled flag
 * locally, triggers the offline-status-changed batch job, and then reports true or false through
 * doFinish. The local flag and the job run only after the cloud unbind returns without throwing.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task;

import android.content.Context;

import job.JobEvent;

import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import account.auth.CloudApi;

import app.bluetooth.OfflineFindSettings;

import app.proxy.Logger;

public class TaskClosePhoneOfflineFind extends Task {

    public static final String TAG = "TaskClosePhoneOfflineFind";

    private final Context mContext;

    public TaskClosePhoneOfflineFind(Object params) {
        super(params);
        mContext = (Context) params;
    }

    @Override
    public void run(Object params) {
        // The client is created outside try so that the finally block can release it whether the
        // sequence succeeds or fails.
        CloudApi cloudApi = CloudApi.create(mContext,
                DeviceTypeBasedFactory.getDeviceCredentialManager(mContext));
        try {
            cloudApi.unbindOfflineFind();
            // This is reached only when unbind did not throw, so a failed unbind leaves the local
            // setting unchanged.
            OfflineFindSettings.setOfflineFindEnabled(mContext, false);
            BatchJobService.triggerNow(mContext, JobEvent.FIND_DEVICE_OFFLINE_STATUS_CHANGED);
            doFinish(true);
        } catch (Exception e) {
            Logger.error(TAG, "close phone offline find failed :" + e);
            doFinish(false);
        } finally {
            cloudApi.release();
        }
    }
}
