/*
 * Looks up the device credential's FId and hands it to the current push channel as the user
 * account. Each run reports SUCCESS or FAILED, tagged with the event that triggered it.
 * getDelayMillis sets the timing: three events get a zero delay, and every other event gets
 * Long.MAX_VALUE. A checked exception during the lookup is logged and ends the run before the push
 * channel is touched.
 */
package app.job;

import android.content.Context;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.finddevice.v2.job.JobResult.ResultStatus;
import com.xiaomi.finddevice.v2.push.PushChannelFactory;

import java.io.IOException;

import account.auth.CloudAuthClient;
import account.auth.FindService;
import app.proxy.Logger;
import finddevice.ServiceClient;
import job.Job;
import job.JobEvent;
import job.JobRecord;

public class UpdatePushUserAccountJob extends Job {

    public UpdatePushUserAccountJob() {
        super("UpdatePushUserAccount", false);
    }

    @Override
    public JobResult execute(Context context, JobRecord record, JobEvent event) {
        // Stays null when no credential exists; a failed lookup returns FAILED so the job runs
        // again.
        String newUserAccount = null;
        try {
            // The factory picks the credential manager by device type, and its get call can throw
            // any of the exceptions caught below.
            IDeviceCredential credential = DeviceTypeBasedFactory.getDeviceCredentialManager(context).get(context);
            if (credential != null) {
                newUserAccount = credential.getFId();
            }
        } catch (InterruptedException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            // Every catch branch below logs the same message and returns FAILED with the incoming
            // event, so the push channel's user account is left as it was.
            return new JobResult(ResultStatus.FAILED, event);
        } catch (FindService.RequestException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            return new JobResult(ResultStatus.FAILED, event);
        } catch (FindService.HttpException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            return new JobResult(ResultStatus.FAILED, event);
        } catch (FindService.ResponseException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            return new JobResult(ResultStatus.FAILED, event);
        } catch (FindService.ApiException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            return new JobResult(ResultStatus.FAILED, event);
        } catch (IOException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            return new JobResult(ResultStatus.FAILED, event);
        } catch (ServiceClient.ServiceException e) {
            Logger.warn("Getting newUserAccount failed. ", e);
            return new JobResult(ResultStatus.FAILED, event);
        }

        // Reached only after a successful lookup; without a credential the account is null.
        PushChannelFactory.getCurrentChannel(context).setUserAccount(context, newUserAccount);
        return new JobResult(ResultStatus.SUCCESS, event);
    }

    @Override
    public long getDelayMillis(Context context, JobRecord record, JobEvent event) {
        // The delay depends only on the triggering event; context and record are not consulted.
        switch (event) {
            case PUSH_REG_ID_CHANGED:
            case MT_SERVICE_BECOME_AVAILABLE:
            case DEVICE_CREDENTIAL_CHANGED:
                return 0L;
            default:
                // Any other event gets the largest possible long as its delay, in contrast to the
                // zero delay of the three cases above.
                return Long.MAX_VALUE;
        }
    }
}
