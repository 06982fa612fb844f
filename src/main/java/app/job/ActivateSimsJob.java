/*
 * Starts activation for each inserted, non-virtual SIM slot and tracks a per-subscription state in
 * the job result, keyed by the subscription id as a string. getDelayMillis blocks scheduling while
 * find-device is not open or once every targeted SIM is recorded as ACTIVATED. Otherwise it runs
 * the job at once only for SIM, unlock, cloud-id and find-device events. execute carries the
 * previous states forward, then sets each slot to ACTIVATED from the provider's status or advances
 * it from no state to AUTO_DOWNLINK to UPLINK, issuing a startActivateSim request at each of the
 * first two steps.
 */
package app.job;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xiaomi.accountsdk.activate.ActivateManagerWrapper;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobResult;

import app.bluetooth.SubIdHelper;
import app.proxy.Logger;
import app.telephony.CellUtils;
import miui.telephony.CloudTelephonyManager;
import job.Job;
import job.JobEvent;
import job.JobRecord;

/**
 * Requests activation of every inserted, non-virtual SIM and records the progress per subscription id.
 */
public class ActivateSimsJob extends Job {
    /**
     * Terminal state for a subscription; both methods compare against it to skip a slot or to stop
     * scheduling.
     */
    public static final String ACTIVATED = "activated";
    /**
     * Stored after the first startActivateSim request; the next run that finds it issues the
     * second request.
     */
    public static final String AUTO_DOWNLINK = "auto_downlink";
    /**
     * Stored after the second request; later runs make no further request and only replace it with
     * ACTIVATED when the provider reports status 3.
     */
    public static final String UPLINK = "uplink";

    public ActivateSimsJob() {
        super("ActivateSIMs", true);
    }

    @Override
    public long getDelayMillis(Context context, final @Nullable JobRecord jobRecord, final JobEvent jobEvent) {
        // While find-device is not open, Long.MAX_VALUE keeps the job unscheduled for any event.
        if (!(FindDeviceStatusManagerInternal.get(context).isOpen())) {
            return Long.MAX_VALUE;
        }
        if (jobRecord != null) {
            int simCount = CloudTelephonyManager.getMultiSimCount();
            boolean allTargetedSimActivated = true;
            // Checks only the slots execute acts on, so with no SIM inserted the flag stays true
            // and the job is not scheduled. For example, if slot 0 has subId 1 stored as ACTIVATED
            // and slot 1 has subId -1, the result is Long.MAX_VALUE.
            for (int i = 0; i < simCount; i++) {
                if(CellUtils.isVirtualSimSlot(context, i)) {
                    continue;
                }
                int subId = SubIdHelper.getSubIdForSlot(context, i);
                if (subId == -1) {
                    continue;
                }
                if (!ACTIVATED.equals(jobRecord.lastExecuteResult.get(String.valueOf(subId)))) {
                    allTargetedSimActivated = false;
                    break;
                }
            }
            if (allTargetedSimActivated) {
                return Long.MAX_VALUE;
            }
        }

        // Reached with no record, or while some targeted SIM is not yet activated; only these
        // events run the job immediately.
        switch (jobEvent) {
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
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        // The status is SUCCESS whatever happens per SIM. Earlier states are copied in first, so
        // subscriptions not handled in this run, such as one whose SIM was removed, keep their
        // stored value.
        JobResult jobResult = new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent);
        if (jobRecord != null && jobRecord.lastExecuteResult != null) {
            jobResult.putAll(jobRecord.lastExecuteResult);
        }
        ActivateManagerWrapper provider = ActivateManagerWrapper.get(context);
        int simCount = CloudTelephonyManager.getMultiSimCount();
        for (int i = 0; i < simCount; i++) {
            int subId = SubIdHelper.getSubIdForSlot(context, i);
            Logger.info(String.format("get subid=%s for slot %s", subId, i));
            String key = String.valueOf(subId);
            if (CellUtils.isVirtualSimSlot(context, i)) {
                Logger.info(String.format("Skip virtual SIM at %s. ", i));
            } else if(subId == -1) {
                Logger.info("sim index=" + i + " not insert");
            } else if (jobRecord != null && ACTIVATED.equals(jobRecord.lastExecuteResult.get(key))) {
                // skip if current job is done
                Logger.info("sim index=" + i + " activated");
            } else {
                // The activate info comes from provider.blockingGetActivateInfo, which takes the slot
                // index, while progress is stored under the subscription id.
                Bundle bundle = provider.blockingGetActivateInfo(i);
                int activateStatus = bundle.getInt("activate_status");
                Logger.warn(String.format("blockingGetActivateInfo for slot %s, %s", i, bundle));
                // Status 3 is treated as activated and overwrites whatever state was stored for
                // this subscription.
                if (activateStatus == 3) {
                    jobResult.put(key, ACTIVATED);
                    Logger.info("sim index=" + i + " activated");
                } else if (activateStatus == 2) {
                    // Status 2 leaves the stored state unchanged and sends no request, so the next
                    // run queries the provider again.
                    Logger.info("sim index=" + i + " activating");
                    continue;
                } else if(jobRecord != null && !TextUtils.isEmpty(jobRecord.lastExecuteResult.get(key))){
                    String expectState = jobRecord.lastExecuteResult.get(key);
                    if (AUTO_DOWNLINK.equals(expectState)) {
                        provider.startActivateSim(i, 2,
                                null, false, null, 8);
                        jobResult.put(key, UPLINK);
                        continue;
                    } else if (UPLINK.equals(expectState)) {
                        continue;
                    }
                    // Only a stored value other than AUTO_DOWNLINK or UPLINK gets here, because
                    // ACTIVATED entries were skipped earlier; the exception leaves execute, and
                    // the remaining slots are not handled.
                    throw new IllegalStateException("should never arrive here");
                } else {
                    // With no stored state the first request, a provider.startActivateSim call with 1,
                    // is made and AUTO_DOWNLINK is recorded.
                    provider.startActivateSim(i, 1,
                            null, false, null, 8);
                    jobResult.put(key, AUTO_DOWNLINK);
                }
            }
        }
        return jobResult;
    }
}
