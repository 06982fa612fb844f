/*
 * Fetches the server time after each boot and stores it in RebootClearStorage, together with the
 * boot-clock reading taken just before the request. expectExecuteAfterMs returns 0 only for
 * DEVICE_BOOT_COMPLETED and Long.MAX_VALUE for every other reason. execute writes the two values
 * and reports SUCCESS only when the server call returned.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class SyncTimeJob extends Job {

    public SyncTimeJob() {
        super("SyncTime", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig args, JobExecuteReason reason) {

        switch (reason) {
            case DEVICE_BOOT_COMPLETED: {
                return 0;
            }
            default: {
                return Long.MAX_VALUE;
            }
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {

        JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);
        // Milliseconds since boot, counting deep sleep. It is read and stored before the network
        // call, so it marks when the request began and stays stored even if the request fails.
        long currentEtms = SystemClock.elapsedRealtime();
        // 记录系统运行时间
        RebootClearStorage.get(context).edit()
                .putLong("sp_key_string_first_request_time", currentEtms).commit();
        // Released in the finally block whatever the outcome.
        ServerProtocol protocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            long cloudTime = protocol.time();
            // Written only when time() returns without throwing; on failure this run stores no
            // cloud time.
            RebootClearStorage.get(context).edit()
                    .putLong("sp_key_string_cloud_time", cloudTime).commit();
            // Replaces the FAILED default only after the cloud time has been stored. Any of the
            // six caught exceptions is logged and leaves the result FAILED.
            result = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
        } catch (IOException e) {
            XLogger.loge("SyncTimeJob Exception", e);
        } catch (IRequestManager.RequestException e) {
            XLogger.loge("SyncTimeJob Exception", e);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.loge("SyncTimeJob Exception", e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.loge("SyncTimeJob Exception", e);
        } catch (InterruptedException e) {
            XLogger.loge("SyncTimeJob Exception", e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.loge("SyncTimeJob Exception", e);
        } finally {
            protocol.release();
        }
        return result;
    }

}
