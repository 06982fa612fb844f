/*
 * Polls the server for pending commands while DeviceUnlockUtil.isUserUnlocked2 is false, hands
 * each command to CommandService under the "polling" source, and plans the next poll. execute
 * stores the next start as an elapsed-realtime timestamp under EXPECTED_START_KEY, and
 * getDelayMillis reads it back from the last result to turn it into a remaining delay. An
 * unregistered push channel forces an immediate poll, whatever time is stored.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.command.CommandListPayload;
import com.xiaomi.finddevice.v2.command.CommandService;
import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.finddevice.v2.push.PushChannelFactory;

import account.auth.CloudAuthClient;
import account.auth.FindService;
import app.device.common.OwnerChecker;
import app.proxy.Logger;
import app.telephony.DeviceUnlockUtil;
import finddevice.ServiceClient;
import job.Job;
import job.JobEvent;
import job.JobRecord;

import java.io.IOException;

public class FetchCommandJob extends Job {
    public static final String EXPECTED_START_KEY = "expected_next_start_etms";
    /**
     * Bounds for the delay the server asks for: one minute and one day.
     */
    public static final long MIN_DELAY_MS = 1000 * 60L;
    public static final long MAX_DELAY_MS = 1000 * 60 * 60 * 24L;

    public FetchCommandJob() {
        super("FetchCommand", true);
    }

    @Override
    public long getDelayMillis(Context context, final @Nullable JobRecord jobRecord, final JobEvent jobEvent) {
        if (DeviceUnlockUtil.isUserUnlocked2(context)) {
            return Long.MAX_VALUE;
        }
        if (!PushChannelFactory.getCurrentChannel(context).isRegistered(context)) {
            Logger.warn("push unregister fetch command as soon as");
            return 0;
        }
        if (jobRecord == null) {
            return 0;
        }
        String delayStr = jobRecord.lastExecuteResult.get(EXPECTED_START_KEY);
        // A missing or empty timestamp means poll now.
        if (TextUtils.isEmpty(delayStr)) {
            return 0;
        }
        Logger.info("expect start at " + Long.parseLong(delayStr));
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // A target already in the past also gives 0, not a negative delay.
        if (Long.parseLong(delayStr) > currentTimeMillis) {
            return Long.parseLong(delayStr) - currentTimeMillis;
        }
        return 0;
    }

    @Override
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        // Stays FAILED, with no timestamp stored, when any of the listed exceptions is caught.
        JobResult jobResult = new JobResult(JobResult.ResultStatus.FAILED, jobEvent);
        try {
            FindDeviceStatusManagerInternal statusManager = FindDeviceStatusManagerInternal.get(context);
            CommandListPayload payload = statusManager.fetchCommand(context);
            for (String command : payload.commands) {
                CommandService.postCommandWithinProcess(context, "polling", command);
            }
            long requestDelay = payload.fetchDelayMs;
            Logger.info("server next fetch delay " + requestDelay);
            // Clamp example: 5,000 becomes 60,000, and three days (259,200,000) becomes
            // 86,400,000.
            requestDelay = Math.min(Math.max(requestDelay, MIN_DELAY_MS), MAX_DELAY_MS);
            jobResult = new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent, requestDelay);
            // Stored as an absolute elapsed-realtime value, so the remaining delay can be worked
            // out again from any later event.
            jobResult.put(EXPECTED_START_KEY, String.valueOf(SystemClock.elapsedRealtime() + requestDelay));
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since catching InterruptedException cleared it.
            Thread.currentThread().interrupt();
            Logger.error(e);
        } catch (FindService.ResponseException
                | FindService.RequestException
                | CloudAuthClient.MissingCredentialException
                | FindService.ApiException
                | FindService.HttpException
                | IOException
                | ServiceClient.ServiceException
                | OwnerChecker.NotOwnerException e) {
            Logger.error(e);
        }
        return jobResult;
    }
}
