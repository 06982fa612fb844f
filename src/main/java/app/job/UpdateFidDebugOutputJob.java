/*
 * Deletes the debug output file named did in the dump directory at each boot completion; other
 * events decline the run. The result is SUCCESS whether or not the file existed, and the return
 * value of delete is not checked.
 */
package app.job;

import android.content.Context;

import com.xiaomi.finddevice.common.log.DumpFilePathUtil;

import job.Job;
import job.JobEvent;
import job.JobRecord;

import com.xiaomi.finddevice.v2.job.JobResult;

import java.io.File;

public class UpdateFidDebugOutputJob extends Job {

    public UpdateFidDebugOutputJob() {
        super("UpdateFIDDebugOutput", false);
    }

    @Override
    public JobResult execute(Context context, JobRecord jobRecord, JobEvent triggerEvent) {

        final String FID_OUTPUT_FILE = "did";

        com.xiaomi.finddevice.v2.job.JobResult jobResult = new com.xiaomi.finddevice.v2.job.JobResult(JobResult.ResultStatus.SUCCESS,  triggerEvent);
        File file = new File(DumpFilePathUtil.getDidFilePath(context), FID_OUTPUT_FILE);
        if (file.exists()) {
            file.delete();
        }
        return jobResult;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        if (event == JobEvent.DEVICE_BOOT_COMPLETED) {
            return 0;
        } else {
            return Long.MAX_VALUE;
        }
    }
}
