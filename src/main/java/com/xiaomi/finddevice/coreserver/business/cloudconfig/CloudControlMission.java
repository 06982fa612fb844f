/*
 * Runs on a 12-hour timer and chains three tasks: fetch the cloud config, register the push
 * channel, then report the device id and name. getNextTask picks the next task from the type of
 * the one that just finished. Returning null from either hook ends the run, so any error stops the
 * chain. The fetch task throttles itself with an elapsed-realtime timestamp kept in
 * RebootClearStorage unless WorkManager started it. The report task uploads only when the current
 * values differ from those cached in AppPrefs.
 */
package com.xiaomi.finddevice.coreserver.business.cloudconfig;

import android.content.Context;
import android.os.SystemClock;
import android.os.UserManager;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysTimerMission;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.push.PushChannelFactory;

import account.auth.CloudApi;

import app.device.common.DeviceChannel;

import app.bluetooth.AppPrefs;
import app.bluetooth.DeviceUtils;

import app.proxy.Logger;

public class CloudControlMission extends AlwaysTimerMission {
    private static final String TAG = "CloudControlMission";

    public CloudControlMission() {
        // The period is 12 × 60 × 60 × 1000 = 43,200,000 ms, which is the same value as the fetch
        // task's REQUEST_INTERVAL.
        super(12 * 60 * 60 * 1000L);
    }

    @Override
    public Task createFirstTimerTask() {
        boolean fromWorkManager = isFromWorkManager();
        return new FetchCloudConfigTask(Application.getCurrent(), fromWorkManager);
    }

    @Override
    public Task getNextTask(Task result, Object att) {
        // The order is fetch, then push registration, then report; each finished task's class
        // selects its successor.
        if (result instanceof FetchCloudConfigTask) {
            return new RegisterPushTask();
        } else if (result instanceof RegisterPushTask) {
            return new ReportLyraInfoTask(null);
        }
        return null; // Mission finished
    }

    @Override
    public Task getNextTaskOnError(Task result, ErrorEvent error) {
        // Any error ends the mission, so later tasks in the chain do not run in that cycle.
        return null;
    }

    public static class RegisterPushTask extends Task {
        public RegisterPushTask() {
            super(null);
        }

        @Override
        public void run(Object att) {
            UserManager userManager = (UserManager) Application.getCurrent().getSystemService(
                    Context.USER_SERVICE);
            //仅在当前用户已解锁时注册推送
            if (userManager.isUserUnlocked()) {
                PushChannelFactory.applyChannel(Application.getCurrent());
            }
            // Finishes even when the user is locked, so the report task still follows.
            doFinish(null);
        }
    }

    public static class FetchCloudConfigTask extends Task {
        Context mContext;
        long REQUEST_INTERVAL = 12 * 60 * 60 * 1000;
        boolean fromWorkManager;

        public FetchCloudConfigTask(Context ctx, boolean fromWorkManager) {
            super(null);
            this.mContext = ctx;
            this.fromWorkManager = fromWorkManager;
        }

        @Override
        public void run(Object att) {
            // With no stored time the default is Integer.MIN_VALUE, so now minus it exceeds the
            // interval and the first run fetches.
            long lastRequestTime = RebootClearStorage.get(mContext).getLong(
                    CloudConfigBusiness.SP_LAST_REQUEST_TIME, Integer.MIN_VALUE);
            long now = SystemClock.elapsedRealtime();
            // Example: a stored value of 1,000,000 and now = 5,000,000 gives a gap of 4,000,000
            // ms, below 43,200,000, so the fetch is skipped unless fromWorkManager is true.
            if (Math.abs(now - lastRequestTime) < REQUEST_INTERVAL && !fromWorkManager) {
                Logger.i("cancel fetchCloudConfig and fromWorkManager is false");
                doFinish(null);
                return;
            }
            FindDeviceStatusManagerInternal ai = FindDeviceStatusManagerInternal.get(mContext);
            try {
                Logger.i("start fetch cloud config");
                ai.fetchCloudConfig(mContext);
                // The timestamp is written only after fetchCloudConfig returns, so a failed fetch
                // is not throttled and is retried on the next run.
                RebootClearStorage.get(mContext).edit().putLong(
                        CloudConfigBusiness.SP_LAST_REQUEST_TIME,
                        SystemClock.elapsedRealtime()).apply();

            } catch (Exception e) {
                Logger.e("get native policy failed: " + e);
            }
            // Finishes normally even after an exception, so the chain continues to
            // RegisterPushTask.
            doFinish(null);
        }
    }

    public static class ReportLyraInfoTask extends Task {

        public ReportLyraInfoTask(Object attr) {
            super(attr);
        }

        @Override
        public void run(Object att) {
            Application app = Application.getCurrent();
            String lyrDeviceIdFromAuth = DeviceChannel.getTrustedDeviceId(app);
            String deviceNameFromAuth = DeviceUtils.getDeviceName(app);
            String lyrDeviceIdFromPrefs = AppPrefs.getLyrDeviceId(app);
            String deviceNameFromPrefs = AppPrefs.getDeviceName(app);
            if (lyrDeviceIdFromAuth.equals(lyrDeviceIdFromPrefs) && deviceNameFromAuth.equals(
                    deviceNameFromPrefs)) {
                Logger.d(TAG, "lyrDeviceId and deviceName is same, skip report");
                doFinish(null);
                return;
            }
            CloudApi api = CloudApi.create(app, DeviceTypeBasedFactory.getDeviceCredentialManager(
                    app));
            try {
                // The cached values are updated only when the upload returns true, so a false
                // result leaves them stale and the upload is retried next cycle.
                if (api.uploadLyraDidInfo(app, lyrDeviceIdFromAuth, deviceNameFromAuth)) {
                    AppPrefs.setLyrDeviceId(app, lyrDeviceIdFromAuth);
                    AppPrefs.setDeviceName(app, deviceNameFromAuth);
                }
            } catch (Exception e) {
                Logger.e(TAG, "reportLyraDeviceInfo happen exception", e);
                // Rethrowing skips doFinish, so this task does not finish normally.
                throw e;
            } finally {
                // Runs on success, on a false result and on an exception.
                api.release();
            }
            doFinish(null);
        }
    }
}
