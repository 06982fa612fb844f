/*
 * Builds the list of job instances, one new object for each of twenty job classes in a fixed
 * order.
 */
package job;

import android.content.Context;

import app.job.ActivateSimsJob;
import app.job.CheckLockJob;
import app.job.CheckTrackJob;
import app.job.CheckVerifyJob;
import app.job.DeviceUnlockJob;
import app.job.FetchCommandJob;
import app.job.InitCmdManagerLyrIphoneJob;
import app.job.InitLyrDeviceStateManagerJob;
import app.job.InitOrFinalizeJob;
import app.job.RegisterPushJob;
import app.job.ReportPhoneInfoJob;
import app.job.ReportPushRegIdJob;
import app.job.SyncFindConfigJob;
import app.job.SyncTimeJob;
import app.job.UpdateDeviceCredentialJob;
import app.job.UpdateDeviceStateJob;
import app.job.UpdateFidDebugOutputJob;
import app.job.UpdateLockMessageJob;
import app.job.UpdatePushUserAccountJob;
import app.job.UpdateSecurityContextJob;

import java.util.LinkedList;
import java.util.List;

/**
 * 工作注册
 *
 */
public class JobRegistry {

    /**
     * Each call creates fresh job objects, so nothing is shared between lists from separate calls.
     * The returned LinkedList is mutable, and anything iterating it sees jobs in the order of the
     * add calls, starting with InitOrFinalizeJob and ending with SyncTimeJob. Insert a new job
     * where that sequence should place it, and add it only once to avoid duplicate keys.
     */
    public static List<Job> createJobs(Context context) {
        List<Job> jobs = new LinkedList<>();
        jobs.add(new InitOrFinalizeJob());
        jobs.add(new DeviceUnlockJob());
        jobs.add(new InitCmdManagerLyrIphoneJob());
        jobs.add(new InitLyrDeviceStateManagerJob());
        jobs.add(new FetchCommandJob());
        jobs.add(new RegisterPushJob());
        jobs.add(new ActivateSimsJob());
        jobs.add(new ReportPhoneInfoJob());
        jobs.add(new ReportPushRegIdJob());
        jobs.add(new UpdateLockMessageJob());
        jobs.add(new UpdateFidDebugOutputJob());
        jobs.add(new UpdateDeviceCredentialJob());
        jobs.add(new UpdateDeviceStateJob());
        jobs.add(new UpdateSecurityContextJob());
        jobs.add(new UpdatePushUserAccountJob());
        jobs.add(new CheckLockJob());
        jobs.add(new CheckTrackJob());
        jobs.add(new CheckVerifyJob());
        jobs.add(new SyncFindConfigJob());
        jobs.add(new SyncTimeJob());
        return jobs;
    }
}
