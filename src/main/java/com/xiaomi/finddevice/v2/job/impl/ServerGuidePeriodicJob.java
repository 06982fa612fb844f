/*
 * Base for periodic jobs whose next run follows a server-recommended time. expectExecuteAfterMs is
 * final, so every subclass shares this schedule. Boot, find-device status changes, a missing
 * config and a job that has never succeeded all give a zero delay, and otherwise the delay comes
 * from the status manager's time info.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;

import miui.cloud.common.XLogger;

public abstract class ServerGuidePeriodicJob extends Job {

    public ServerGuidePeriodicJob(String name, boolean enabled) {
        super(name, enabled);
    }

    @Override
    public final long expectExecuteAfterMs(Context context, JobExecuteConfig args, JobExecuteReason reason) {

        // There is no default branch, so other reasons fall through to the checks below.
        switch (reason) {
            case DEVICE_BOOT_COMPLETED:
            case FIND_DEVICE_STATUS_CHANGED:
                return 0;
        }

        if (args == null) {
            return 0;
        }

        if (args.lastExecuteSuccessEtms == -1) {
            // Never executed successfully
            return 0;
        }

        final long now = System.currentTimeMillis();

        FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(context);
        FindDeviceStatusManagerInternal.StatusTimeInfo timeInfo = mgr.getStatusTimeInfo();
        long updated;
        long serverTime = timeInfo.createdServerTime;
        long updateTime = timeInfo.recommendUpdateTime;

        // Example: a created server time 13 hours (46,800,000 ms) ahead of local time passes the
        // 43,200,000 ms limit. The recommendation is dropped and the delay becomes 86,400,000 ms.
        if (serverTime != -1 && serverTime > now) {
            long diff = serverTime - now;
            // Server time far ahead of local time: ignore the recommended update time
            if (diff >= 43200000L /* 12 hours */) {
                updateTime = -1;
            }
        }

        if (updateTime == -1) {
            updated = now + (24 * 60 * 60 * 1000);
        } else {
            // This is an absolute wall-clock time, so a recommended time already in the past gives
            // a negative delay.
            updated = updateTime;
        }
        XLogger.loge("updateTime: "+ updated + "now :" + now);
        return updated - now;
    }

}
