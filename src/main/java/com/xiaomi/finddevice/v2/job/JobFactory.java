/*
 * Builds the complete list of jobs a batch run considers, as fresh instances each time it is
 * called. BatchJobExecutor calls it once per pending reason, pairs each job with its stored config
 * by key, and splits the list by requireWakeLock before starting the jobs.
 */
package com.xiaomi.finddevice.v2.job;

import android.content.Context;

import com.xiaomi.finddevice.v2.job.impl.ActivateSIMsJob;
import com.xiaomi.finddevice.v2.job.impl.CheckLockJob;
import com.xiaomi.finddevice.v2.job.impl.CheckTrackJob;
import com.xiaomi.finddevice.v2.job.impl.CheckVerifyJob;
import com.xiaomi.finddevice.v2.job.impl.FetchCommandJob;
import com.xiaomi.finddevice.v2.job.impl.InitOrFinalizeJob;
import com.xiaomi.finddevice.v2.job.impl.RegisterPushJob;
import com.xiaomi.finddevice.v2.job.impl.ReportDeviceStateJob;
import com.xiaomi.finddevice.v2.job.impl.ReportLocationJob;
import com.xiaomi.finddevice.v2.job.impl.ReportPhoneInfoJob;
import com.xiaomi.finddevice.v2.job.impl.ReportPushRegIdJob;
import com.xiaomi.finddevice.v2.job.impl.SyncFindConfigJob;
import com.xiaomi.finddevice.v2.job.impl.SyncTimeJob;
import com.xiaomi.finddevice.v2.job.impl.UpdateDeviceCredentialJob;
import com.xiaomi.finddevice.v2.job.impl.UpdateDeviceStateJob;
import com.xiaomi.finddevice.v2.job.impl.UpdateFIDDebugOutputJob;
import com.xiaomi.finddevice.v2.job.impl.UpdateLockMessageJob;
import com.xiaomi.finddevice.v2.job.impl.UpdatePushUserAccountJob;
import com.xiaomi.finddevice.v2.job.impl.UpdateSecurityContextJob;

import java.util.LinkedList;
import java.util.List;

public class JobFactory {
    /**
     * Each job's key should be unique: configs and running tasks are both kept in maps by key, so
     * a duplicate would overwrite another job's entry.
     */
    public static List<Job> createAll(Context context) {
        List<Job> jobs = new LinkedList<>();

        // List order is only the start order within each wake-lock group; every job runs as its
        // own pool task, so results come back in completion order.
        jobs.add(new InitOrFinalizeJob());
        jobs.add(new FetchCommandJob());
        jobs.add(new RegisterPushJob());
        jobs.add(new ActivateSIMsJob());
        jobs.add(new ReportDeviceStateJob());
        jobs.add(new ReportPhoneInfoJob());
        jobs.add(new ReportPushRegIdJob());
        jobs.add(new UpdateLockMessageJob());
        jobs.add(new UpdateFIDDebugOutputJob());
        jobs.add(new UpdateDeviceCredentialJob());
        jobs.add(new UpdateDeviceStateJob());
        jobs.add(new UpdateSecurityContextJob());
        jobs.add(new UpdatePushUserAccountJob());
        jobs.add(new CheckLockJob());
        jobs.add(new CheckTrackJob());
        jobs.add(new CheckVerifyJob());
        jobs.add(new ReportLocationJob());
        jobs.add(new SyncFindConfigJob());
        jobs.add(new SyncTimeJob());

        return jobs;
    }
}
