/*
 * Reports the device's find-device status tag and current battery percentage to the server on
 * boot, unlock, find-device status change or account change. execute reads the battery level from
 * the sticky battery-changed broadcast and obtains a ServerProtocol for the device credentials. It
 * then sends one report and releases the protocol afterwards.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class ReportDeviceStateJob extends Job {

    public ReportDeviceStateJob() {
        super("ReportDeviceState", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        switch (reason) {
            case DEVICE_BOOT_COMPLETED:
            case DEVICE_USER_UNLOCKED:
            case FIND_DEVICE_STATUS_CHANGED:
            case XIAOMI_ACCOUNT_CHANGED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        FindDeviceStatusManagerInternal fdsm = FindDeviceStatusManagerInternal.get(context);
        final String statusJson = fdsm.getStatusTag();

        int batteryLevel = 0;
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything; a null return leaves the level at 0.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // A zero or missing scale leaves the level at 0 and avoids dividing by zero; integer
            // division truncates, so level 57 of scale 200 gives 28.
            if (scale != 0) {
                batteryLevel = level * 100 / scale;
            }
        }

        ServerProtocol serverProtocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        // Starts as FAILED, so every caught exception returns a failure; only a report that
        // returns without throwing becomes SUCCESS.
        JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);
        try {
            serverProtocol.report(statusJson, batteryLevel);
            XLogger.log("SUCCESS");
            result = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
        } catch (InterruptedException e) {
            XLogger.loge(e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.loge(e);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.loge(e);
        } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
            XLogger.loge(e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.loge(e);
        } catch (IRequestManager.RequestException e) {
            XLogger.loge(e);
        } catch (IOException e) {
            XLogger.loge(e);
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.loge(e);
        } finally {
            // Runs on every path, including exceptions not caught here, so release is called
            // whether or not the report succeeds.
            serverProtocol.release();
        }
        return result;
    }
}
