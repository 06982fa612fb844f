/*
 * Keeps an FCM token in RebootClearStorage under REG_ID_KEY, and the channel counts as registered
 * while a non-empty token is stored. register asks FcmTokenProvider for a token asynchronously and
 * blocks the calling thread until the callback fires, then stores the token through setRegId.
 * setRegId fires a PUSH_REG_ID_CHANGED batch job only when the stored value really changes.
 * reportRegId uploads the stored token to the cloud under the channel name "FCM", and unregister
 * drops the provider registration and overwrites the stored token.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.proxy.Logger;

import app.fcm.FcmTokenProvider;

import finddevice.ServiceClient;

import androidx.annotation.NonNull;

import job.JobEvent;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class FcmPushChannel extends PushChannel {

    public static final String CHANNEL_NAME = "FCM";
    public static final String REG_ID_KEY = "fcm_push_register_id";

    /**
     * Null is the default, so this returns null when no token has ever been saved.
     */
    public static String getStoredRegId(Context context) {
        return RebootClearStorage.get(context).getString(REG_ID_KEY, null);
    }

    public static void saveRegId(Context context, String pushRegisterId) {
        RebootClearStorage.get(context).edit().putString(REG_ID_KEY, pushRegisterId).apply();
    }

    public FcmPushChannel() {
        super(PushChannelFactory.PushChannelType.FCM_PUSH);
    }

    @Override
    public boolean isRegistered(Context context) {
        // Both null and an empty string count as not registered.
        return !TextUtils.isEmpty(getStoredRegId(context));
    }

    @Override
    public void register(Context context) {
        Logger.info("FCM start register ------");
        FcmTokenProvider.register(context.getApplicationContext());
        // A stored token skips the fetch entirely, so calling register again never replaces an
        // existing token.
        String currentRegId = getStoredRegId(context);
        if (TextUtils.isEmpty(currentRegId)) {
            // A one-element array lets the anonymous listener hand its result back, because
            // captured locals must be effectively final.
            String[] fcmToken = new String[1];
            // The listener counts down on both success and failure, so await returns once the task
            // finishes either way; there is no timeout.
            CountDownLatch latch = new CountDownLatch(1);
            FcmTokenProvider.getFcmToken(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        fcmToken[0] = task.getResult();
                        Logger.info("Fetch FCM token success");
                    } else {
                        Logger.error("Fetch FCM token failed: " + task.getException());
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
                Logger.error("fcmToken ----" + fcmToken[0] + "current token ---" + currentRegId);
                // On failure fcmToken[0] stays null, so nothing is stored and isRegistered keeps
                // returning false.
                if (!TextUtils.isEmpty(fcmToken[0])) {
                    setRegId(context, fcmToken[0]);
                }
            } catch (InterruptedException e) {
                Logger.error("Exception ----- ", e);
                // The interrupt flag is set again so that callers can still see it; no token is
                // saved on this path.
                Thread.currentThread().interrupt();
            }
        } else {
            Logger.info("regId is not empty --" + currentRegId);
        }
    }


    @Override
    public void setUserAccount(Context context, String userAccount) {
        // FCM does not use a user account
    }

    @Override
    public boolean reportRegId(Context context) {
        String token = getStoredRegId(context);
        // Without a token it returns false before any CloudApi is created.
        if (TextUtils.isEmpty(token)) {
            Logger.info("token == null");
            return false;
        }

        // Each call builds its own CloudApi, and the finally block releases it after success and
        // after every caught failure.
        CloudApi cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        // Each of the caught exception types is logged and turned into false; true means the
        // upload call returned normally.
        try {
            cloudApi.uploadPushToken(CHANNEL_NAME, token);
            Logger.debug("Succeed to upload RegId. ");
        } catch (FindService.RequestException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (FindService.HttpException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (FindService.ResponseException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (InterruptedException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (CloudAuthClient.MissingCredentialException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (FindService.ApiException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (IOException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } catch (ServiceClient.ServiceException e) {
            Logger.debug("Uploading failed. ", e);
            return false;
        } finally {
            cloudApi.release();
        }
        return true;
    }

    @Override
    public void unregister(Context context) {
        Logger.info("----- MiFCM unregister ----");
        FcmTokenProvider.unregister();
        // This writes the store directly rather than going through setRegId, so no
        // PUSH_REG_ID_CHANGED job is triggered here.
        saveRegId(context, null);
    }

    @Override
    public void setRegId(Context context, String regId) {
        // The old value is read before it is overwritten so that the comparison below sees the
        // previous token.
        String oldRegId = getStoredRegId(context);
        saveRegId(context, regId);
        // TextUtils.equals treats two nulls as equal: saving "abc" over "abc" triggers nothing,
        // while saving "abc" over null triggers the job.
        if (!TextUtils.equals(oldRegId, regId)) {
            BatchJobService.triggerNow(context, JobEvent.PUSH_REG_ID_CHANGED);
        }
    }
}
