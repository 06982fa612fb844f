/*
 * Collects activation data for each SIM slot and uploads it to the cloud as (phone ticket, sim id)
 * pairs. execute builds one ActivationInfo per slot in an array indexed by slot. A slot whose
 * serial number, sim id or phone ticket is empty or fails to load is left null. buildPhoneInfoList
 * drops the nulls, and CloudApi.uploadPhone sends the rest. getDelayMillis runs the job at once on
 * SIM, activation, cloud id, find-device status and unlock events while find-device is open, and
 * returns Long.MAX_VALUE otherwise.
 */
package app.job;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;

import com.xiaomi.finddevice.common.util.PermissionUtil;
import app.proxy.Logger;

import com.xiaomi.accountsdk.activate.ActivateInfoProvider;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobResult;

import finddevice.ServiceClient;

import job.Job;
import job.JobEvent;
import job.JobRecord;

import miui.telephony.CloudTelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.telephony.TelephonyManager;

import galrania.ActivateException;
import galrania.ActivateInterruptedException;

public class ReportPhoneInfoJob extends Job {

    public ReportPhoneInfoJob() {
        super("ReportPhoneInfo", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord lastExecuteRecord, JobEvent event) {

        // The result starts as FAILED and becomes SUCCESS only when uploadPhone returns without
        // throwing; without the permission it is returned before any SIM is read.
        JobResult result = new JobResult(JobResult.ResultStatus.FAILED, event);
        if (!PermissionUtil.hasReadPhoneStatePermission(context)) {
            Logger.warn("has no read phone state permission. ");
            return result;
        }

        int count = CloudTelephonyManager.getMultiSimCount();
        ActivateInfoProvider infoProvider = ActivateInfoProvider.get(context);
        // Slots are filled by index, so a skipped slot keeps its null entry; with two slots where
        // slot 0 has no serial number, the array ends as [null, info].
        ActivationInfo[] infoList = new ActivationInfo[count];

        for (int i = 0; i < count; i++) {
            String id = TelephonyManager.getDefault().getSimSerialNumberForSlot(i);
            if (TextUtils.isEmpty(id)) {
                // card absent
                Logger.info("Card " + i, "empty ID. ", "IGNORE");
                continue;
            }
            String simId = CloudTelephonyManager.getSimId(context, i);
            if (TextUtils.isEmpty(simId)) {
                Logger.info("Card " + i, "empty simId. ", "IGNORE");
                continue;
            }

            String phoneTicket;
            try {
                Logger.info("Card " + i, "getting the phone ticket. ");
                // The result is cast to Bundle and the ticket read by key; an IOException,
                // ActivateException or ActivateInterruptedException skips only this slot, not the
                // whole run.
                Object activateInfo = infoProvider.getActivateInfo(i).getResult();
                phoneTicket = ((Bundle) activateInfo).getString("activate_phone_ticket");
            } catch (IOException e) {
                Logger.info("Card " + i, "getting the phone ticket. ", e, "IGNORE");
                continue;
            } catch (ActivateException e) {
                Logger.info("Card " + i, "getting the phone ticket. ", e, "IGNORE");
                continue;
            } catch (ActivateInterruptedException e) {
                Logger.info("Card " + i, "getting the phone ticket. ", e, "IGNORE");
                continue;
            }

            if (TextUtils.isEmpty(phoneTicket)) {
                Logger.info("Card " + i, "empty phoneticket. ", "IGNORE");
                continue;
            }

            // the phone ticket is a credential and stays out of the log
            Logger.info("Card " + i, "succeed to get the phone info",
                    String.format("simId: %s, phoneTicket: %s" , simId, "***"));
            infoList[i] = new ActivationInfo(id, phoneTicket, simId);
        }

        // If every slot was skipped, the list is empty and the upload still runs with it.
        List<Pair<String, String>> phoneInfoList = buildPhoneInfoList(infoList);
        Logger.info("Upload phone info. ", "Total: " + phoneInfoList.size() + ". ");

        // The client is created before the try, so the finally block releases it whatever the
        // upload does, including when an unchecked exception passes through.
        CloudApi service = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            service.uploadPhone(phoneInfoList);
            Logger.info("Succeed to upload the phone info. ");
            result = new JobResult(JobResult.ResultStatus.SUCCESS, event);
        } catch (FindService.RequestException e) {
            Logger.info("Uploading failed. ", e);
        } catch (FindService.HttpException e) {
            Logger.info("Uploading failed. ", e);
        } catch (FindService.ResponseException e) {
            Logger.info("Uploading failed. ", e);
        } catch (InterruptedException e) {
            Logger.info("Uploading failed. ", e);
        } catch (CloudAuthClient.MissingCredentialException e) {
            Logger.info("Uploading failed. ", e);
        } catch (FindService.ApiException e) {
            Logger.info("Uploading failed. ", e);
        } catch (IOException e) {
            Logger.info("Uploading failed. ", e);
        } catch (ServiceClient.ServiceException e) {
            Logger.info("Uploading failed. ", e);
        } finally {
            service.release();
        }
        return result;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        // While find-device is not open, the event type is not looked at and no event leads to a
        // run.
        if (!FindDeviceStatusManagerInternal.get(context).isOpen()) {
            Logger.debug("fd not open, skip");
            return Long.MAX_VALUE;
        }

        switch (event) {
            case SIM_STATE_CHANGED:
            case SIM_ACTIVATE_STATUS_CHANGED:
            case CLOUD_ID_CHANGED:
            case FIND_DEVICE_STATUS_CHANGED:
            case DEVICE_USER_UNLOCKED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }

    /**
     * Keeps slot order and drops null entries; each pair holds the phone ticket first and the sim
     * id second, and the log masks the ticket while printing the sim id. For [null, info] it
     * returns one pair.
     */
    public static List<Pair<String, String>> buildPhoneInfoList(ActivationInfo[] list) {
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        for (ActivationInfo info : list) {
            // filter the absent phone card
            if (info == null) {
                continue;
            }
            result.add(new Pair<>(info.phoneTicket, info.simId));
        }

        Logger.info(String.format("UpdatedPhoneInfo (%s): ", result.size()));
        for (Pair pair : result) {
            Logger.info(String.format("------ <%s, %s>. ", "***", pair.second));
        }
        Logger.info(String.format("UpdatedPhoneInfo end. "));
        return result;
    }

    /**
     * Per-slot record built in execute; iccId holds the slot's SIM serial number, which
     * buildPhoneInfoList leaves out of the upload pairs.
     */
    public static class ActivationInfo {

        public String iccId;

        public String phoneTicket;

        public String simId;

        public ActivationInfo(String iccId, String phoneTicket, String simId) {
            this.iccId = iccId;
            this.phoneTicket = phoneTicket;
            this.simId = simId;
        }

        @Override
        public String toString() {
            return "ActivationInfo{" +
                    "id='" + iccId + '\'' +
                    ", phoneTicket='" + phoneTicket + '\'' +
                    ", simId='" + simId + '\'' +
                    '}';
        }
    }
}
