/*
 * Asks the cloud service for the current lock-screen message and hands it to the keyguard
 * controller as a JSON string in a Bundle. A CloudApi is created for each run and released in the
 * finally block whether the fetch succeeds or throws. Each caught failure is logged and turns into
 * a FAILED result. The job is scheduled with no delay only when the keyguard message page is
 * created.
 */
package app.job;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.finddevice.v2.job.JobResult.ResultStatus;

import java.io.IOException;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;
import app.proxy.Logger;
import finddevice.ServiceClient;
import job.Job;
import job.JobEvent;
import job.JobRecord;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;

public class UpdateLockMessageJob extends Job {

    public UpdateLockMessageJob() {
        super("UpdateLockMessage", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord record, JobEvent event) {
        // Built up front so that every caught exception below falls through to the same FAILED
        // result at the end.
        JobResult fail = new JobResult(ResultStatus.FAILED, event);
        // Created outside the try so the finally block can release it on both the success and the
        // failure paths.
        CloudApi api = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            FindDeviceKeyguardMsg msg = api.fetchMessage();
            Bundle options = new Bundle();
            // The fetched message is serialized with toJSON and passed as a string under this key,
            // not as an object.
            options.putString("notify_extra_key_update_message_content", msg.toJSON().toString());
            FindDeviceKeyguardController.notify(context, 2, options);

            return new JobResult(ResultStatus.SUCCESS, event);
        } catch (InterruptedException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (FindService.ResponseException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (FindService.HttpException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (FindService.RequestException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (FindService.ApiException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (CloudAuthClient.MissingCredentialException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (ServiceClient.ServiceException e) {
            Logger.error("Failed to get the lock message. ", e);
        } catch (IOException e) {
            Logger.error("Failed to get the lock message. ", e);
        } finally {
            // Runs after the SUCCESS return value has been computed as well, so the API is
            // released on every exit path.
            api.release();
        }
        return fail;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord record, JobEvent event) {
        // Returns 0 only for KEYGUARD_MSG_PAGE_CREATED; every other event gets Long.MAX_VALUE.
        return event == JobEvent.KEYGUARD_MSG_PAGE_CREATED ? 0L : Long.MAX_VALUE;
    }
}
