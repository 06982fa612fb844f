/*
 * Collects, for each SIM slot, the card serial number, the SIM id and an activation phone ticket,
 * then uploads the ticket and SIM id pairs to the server through ServerProtocol.
 * expectExecuteAfterMs gates the job: it yields 0 only when find-device is open and the trigger is
 * one of five unlock, SIM, cloud-id or status events. execute fills a slot-indexed array and
 * leaves a slot null when any lookup for it fails. buildUpdatedPhoneInfo then compacts that array
 * into the list that is reported.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.CloudServiceFailureException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.PermissionUtil;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.TelephonyManager;

public class ReportPhoneInfoJob extends Job {

    public ReportPhoneInfoJob() {
        super("ReportPhoneInfo", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason) {

        // The open check comes first, so even a matching reason returns Long.MAX_VALUE while
        // find-device is closed.
        if (!FindDeviceStatusManagerInternal.get(context).isOpen()) {
            XLogger.logi("fd not open, skip");
            return Long.MAX_VALUE;
        }
        // Each listed reason falls through to a delay of 0. Any other reason, such as
        // DEVICE_BOOT_COMPLETED, returns Long.MAX_VALUE.
        switch (reason) {
            case DEVICE_USER_UNLOCKED:
            case SIM_STATE_CHANGED:
            case SIM_ACTIVATE_STATUS_CHANGED:
            case CLOUD_ID_CHANGED:
            case FIND_DEVICE_STATUS_CHANGED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        // Starts as FAILED and is returned unchanged on a missing permission or on any caught
        // upload error; only a completed report builds a SUCCESS result.
        JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);

        // Without read-phone-state permission nothing is collected and nothing is sent.
        if (!PermissionUtil.hasReadPhoneStatePermission(context)) {
            XLogger.loge("has no read phone state permission. ");
            return result;
        }

        int numSim = CloudTelephonyManager.getMultiSimCount();
        ActivateManager activateManager = ActivateManager.get(context);
        // Indexed by slot. A slot skipped by any continue below keeps a null entry, which
        // buildUpdatedPhoneInfo later drops.
        ActivationInfo[] infos = new ActivationInfo[numSim];
        for (int i = 0; i < numSim; i++) {
            // 获取SIM卡序列号
            String id = TelephonyManager.getDefault().getSimSerialNumberForSlot(i);
            // The serial number only decides whether the slot is used and is kept in
            // ActivationInfo.id; it is not part of the uploaded pair.
            if (TextUtils.isEmpty(id)) {
                XLogger.log(("Card " + i), "empty ID. ", "IGNORE");  // (iccid) 空
                continue;
            }
            // 获取SIM卡ID
            String simId = CloudTelephonyManager.getSimId(context, i);
            if (TextUtils.isEmpty(simId)) {
                XLogger.log("Card " + i, "empty simId. ", "IGNORE");   // (simId) 空
                continue;
            }
            // 获取手机电话票
            String phoneTicket;
            try {
                XLogger.log(("Card " + i), "getting the phone ticket. ");
                // A ticket request that throws any of the three caught exceptions skips only this
                // slot, so the other slots are still reported.
                Bundle ticketResult = activateManager.getMXPhoneTicket(i).getResult();
                phoneTicket = ticketResult.getString("activate_phone_ticket");
                if (TextUtils.isEmpty(phoneTicket)) {
                    XLogger.log("Card " + i, "empty phoneticket. ", "IGNORE"); // (phoneTicket) 空
                    continue;
                }
            } catch (IOException e) {
                XLogger.log("Card " + i, "getting the phone ticket. ", e, "IGNORE");
                continue;
            } catch (CloudServiceFailureException e) {
                XLogger.log("Card " + i, "getting the phone ticket. ", e, "IGNORE");
                continue;
            } catch (OperationCancelledException e) {
                XLogger.log("Card " + i, "getting the phone ticket. ", e, "IGNORE");
                continue;
            }
            // The ticket is masked as "***" in the log while the SIM id is shown.
            XLogger.log(("Card " + i), "succeed to get the phone info",
                    String.format("simId: %s, phoneTicket: %s", simId, "***"));
            infos[i] = new ActivationInfo(id, phoneTicket, simId);
        }

        // Example: with two slots where slot 0 has no ticket, infos is [null, info1] and the list
        // holds one pair, (ticket1, simId1). If every slot is skipped, the list is empty and is
        // still uploaded.
        List<Pair<String, String>> updated = buildUpdatedPhoneInfo(infos);
        XLogger.log("Upload phone info. ", "Total: " + updated.size() + ". ");
        // The protocol is released in the finally block on success and on each caught failure
        // alike.
        ServerProtocol protocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            protocol.reportPhoneInfo(updated);
            XLogger.log("Succeed to upload the phone info. ");
            return new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (IRequestManager.RequestException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (InterruptedException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (IOException e) {
            XLogger.log("Uploading failed. ", e);
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.log("Uploading failed. ", e);
        } finally {
            protocol.release();
        }
        return result;
    }

    /**
     * Keeps the non-null entries in slot order and maps each one to a Pair whose first is the
     * phone ticket and whose second is the SIM id; the log lines print the SIM id but mask the
     * ticket.
     */
    private static List<Pair<String, String>> buildUpdatedPhoneInfo(ActivationInfo[] infos) {
        List<Pair<String, String>> updated = new ArrayList<>();
        for (ActivationInfo info : infos) {
            if (info != null) {
                updated.add(new Pair<>(info.phoneTicket, info.simId));
            }
        }
        XLogger.log(String.format("UpdatedPhoneInfo (%s): ", updated.size()));
        for (Pair<String, String> pair : updated) {
            XLogger.log(String.format("------ <%s, %s>. ", "***", pair.second));
        }
        XLogger.log(String.format("UpdatedPhoneInfo end. "));
        return updated;
    }

    /**
     * Per-slot holder, created only after the serial number, SIM id and ticket have all been found
     * non-empty.
     */
    public static class ActivationInfo {
        public String id;
        public String phoneTicket;
        public String simId;

        public ActivationInfo(String id, String phoneTicket, String simId) {
            this.id = id;
            this.phoneTicket = phoneTicket;
            this.simId = simId;
        }

        @Override
        public String toString() {
            return "ActivationInfo{" +
                    "id='" + id + '\'' +
                    ", phoneTicket='" + phoneTicket + '\'' +
                    ", simId='" + simId + '\'' +
                    '}';
        }
    }
}
