/*
 * Mission with one task that fetches the server time through CloudApi and records it in
 * RebootClearStorage. It stores the cloud time, the elapsed realtime and the wall-clock time of
 * the sync. SyncTimeBusiness later reads that stored sync time to decide whether to sync again. No
 * task follows, on success or on error.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import android.os.SystemClock;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;

import account.auth.CloudApi;

import app.proxy.Logger;

public class SyncTimeMission extends Mission{
    public SyncTimeMission(MissionStateListener missionStateListener) {
        super(missionStateListener);
    }

    @Override
    public Task createFirstTask() {
        return new BatchReportTask();
    }

    @Override
    public Task getNextTask(Task lastTask, Object result) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }
    public static class BatchReportTask extends Task {

    public BatchReportTask() {
        super(null);
    }

        @Override
        public void run(Object lastResult) {
            Logger.logWithTag("SyncTimeMission","start syncTime");
            Application application = Application.getCurrent();
            CloudApi cloudApi = null;
            try {
                cloudApi = CloudApi.create(application, DeviceTypeBasedFactory.getDeviceCredentialManager(application));
                long serverTime = cloudApi.getServerTime();
                RebootClearStorage.putCloudTime(application,serverTime);
                RebootClearStorage.putFirstRequestTime(application,SystemClock.elapsedRealtime());
                RebootClearStorage.putSyncTime(application,System.currentTimeMillis());
            }catch (Exception e){
                Logger.log("happen exception --" + e);
            }
            // Reached on every path, so the mission always finishes, whether the sync succeeded or
            // not.
            doFinish(null);
        }
    }

}
