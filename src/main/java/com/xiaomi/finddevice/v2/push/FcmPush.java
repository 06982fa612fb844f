/*
 * Obtains a Firebase Cloud Messaging token for this device, keeps it in RebootClearStorage and
 * uploads it to the server. register blocks its calling thread until the asynchronous token fetch
 * reports back, then stores a non-empty result through updateRegId. updateRegId schedules a
 * PUSH_REG_ID_CHANGED batch job when the stored value changes. reportRegId sends the stored token
 * through ServerProtocol, and hasRegisterSuccess only checks that a token is stored.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.xiaomi.fcmwrapper.MiFCMManager;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import job.JobEvent;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import miui.cloud.common.XLogger;

public class FcmPush extends AbsPush {

    /**
     * Preference key for the token in RebootClearStorage, shared by every getter and setter below.
     */
    private static final String PREF_PUSH_REGISTER_ID = "fcm_push_register_id";

    public FcmPush() {
        super(PushChannelFactory.PushChannelType.FCM_PUSH);
    }

    @Override
    public void register(Context context) {
        XLogger.logi("FCM start register ------");
        MiFCMManager.register(context.getApplicationContext());
        String currentToken = getRegId(context);
        // A token is fetched only when none is stored; an existing token is kept as is.
        if (TextUtils.isEmpty(currentToken)) {
            // The one-element array lets the anonymous listener pass its result out, since
            // captured locals must be effectively final.
            final String[] regIdRef = new String[1];
            final CountDownLatch doneSignal = new CountDownLatch(1);
            MiFCMManager.asyncGetToken(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        regIdRef[0] = task.getResult();
                        XLogger.logi("Fetch FCM token success");
                    } else {
                        XLogger.loge("Fetch FCM token failed: " + task.getException());
                    }
                    // Counted down on both success and failure, so the await below is released
                    // either way.
                    doneSignal.countDown();
                }
            });
            try {
                // Waits with no timeout until the listener runs.
                doneSignal.await();
                XLogger.loge("fcmToken ----" + regIdRef[0] + "current token ---" + currentToken);
                // A failed fetch leaves the slot null, so nothing is stored and a later register
                // call will try again.
                if (!TextUtils.isEmpty(regIdRef[0])) {
                    updateRegId(context, regIdRef[0]);
                }
            } catch (InterruptedException e) {
                XLogger.loge("Exception ----- ", e);
                // Restores the interrupt flag for callers after giving up the wait.
                Thread.currentThread().interrupt();
            }
        } else {
            XLogger.logi("regId is not empty --"+currentToken);
        }
    }

    @Override
    public boolean reportRegId(Context context) {
        String token = getRegId(context);
        // Without a stored token there is nothing to upload, so false is returned with no request
        // made.
        if (TextUtils.isEmpty(token)) {
            XLogger.logi("token == null");
            return false;
        }
        ServerProtocol protocol = ServerProtocol.obtain(
                context,
                DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            protocol.reportFcmToken(token);
            XLogger.log("Succeed to upload RegId. ");
            return true;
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
            // Released in finally so the protocol is freed after success and after each failure.
            protocol.release();
        }
        // Reached only after one of the caught failures; the caller sees false.
        return false;
    }

    @Override
    public void updateUserAccount(Context context, String id) {
        //do nothing
    }

    @Override
    public void updateRegId(Context context, String regId) {
        String lastRegId = getRegId(context);
        // The new value is saved before comparing, so the triggered job already sees it. For
        // example, null to "abc" triggers the job, while "abc" to "abc" does not.
        setRegId(context, regId);
        if (!TextUtils.equals(lastRegId, regId)) {
            BatchJobService.triggerNow(context, JobEvent.PUSH_REG_ID_CHANGED);
        }
    }

    @Override
    public boolean hasRegisterSuccess(Context context) {
        return !TextUtils.isEmpty(getRegId(context));
    }

    private static String getRegId(Context context) {
        return RebootClearStorage.get(context).getString(PREF_PUSH_REGISTER_ID, null);
    }

    private static void setRegId(Context context, String regId) {
        // commit writes synchronously, so the value is stored before this method returns.
        RebootClearStorage.get(context).edit().putString(PREF_PUSH_REGISTER_ID, regId).commit();
    }
}
