/*
 * Reports the current push channel's registration ID, mapping the channel's boolean reply to
 * SUCCESS or FAILED. It runs at once on user unlock, account change or registration ID change, and
 * is declined whenever no account is signed in.
 */
package app.job;

import android.content.Context;

import app.device.common.AccountHelper;
import app.proxy.Logger;

import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.finddevice.v2.push.PushChannelFactory;

import job.Job;
import job.JobEvent;
import job.JobRecord;

public class ReportPushRegIdJob extends Job {

    public ReportPushRegIdJob() {
        super("ReportPushRegId", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        JobResult.ResultStatus status = PushChannelFactory.getCurrentChannel(context).reportRegId(context)
                ? JobResult.ResultStatus.SUCCESS : JobResult.ResultStatus.FAILED;
        JobResult result = new JobResult(status, event);
        Logger.info("Succeed to upload RegId. ");
        return result;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        // The account check comes first, so none of the trigger events runs the job while signed
        // out.
        if (!AccountHelper.hasAccount(context)) {
            Logger.debug("account not logined, skip");
            return Long.MAX_VALUE;
        }
        switch (event) {
            case DEVICE_USER_UNLOCKED:
            case XIAOMI_ACCOUNT_CHANGED:
            case PUSH_REG_ID_CHANGED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }
}
