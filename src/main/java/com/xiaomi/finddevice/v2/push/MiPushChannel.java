/*
 * Implements the MiPush channel through MiPushClient, keeping the registration id and the bound
 * user account in RebootClearStorage. register only asks the SDK to register. The id arrives later
 * through PushMessageReceiver.onCommandResult, which calls setRegId while MI_PUSH is the current
 * channel. setRegId triggers the PUSH_REG_ID_CHANGED batch job only on a real change.
 * setUserAccount keeps at most one account bound by unsetting the previous one first, and
 * reportRegId uploads the stored id under the "MIPUSH" label.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import com.xiaomi.mipush.sdk.MiPushClient;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.proxy.Logger;

import finddevice.ServiceClient;

import job.JobEvent;

import java.io.IOException;

public class MiPushChannel extends PushChannel {

    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Label sent with each upload so the server stores the id as a MiPush target.
     */
    public static final String CHANNEL_NAME = "MIPUSH";
    public static final String REG_ID_KEY = "mi_push_register_id";
    /**
     * Holds the account most recently bound with MiPushClient.setUserAccount, so the next change
     * knows what to unset.
     */
    public static final String USER_ACCOUNT_KEY = "mi_push_user_account";

    public static String getStoredRegId(Context context) {
        return RebootClearStorage.get(context).getString(REG_ID_KEY, null);
    }

    public static String getStoredUserAccount(Context context) {
        return RebootClearStorage.get(context).getString(USER_ACCOUNT_KEY, null);
    }

    public static void saveRegId(Context context, String pushRegisterId) {
        RebootClearStorage.get(context).edit().putString(REG_ID_KEY, pushRegisterId).apply();
    }

    public static void saveUserAccount(Context context, String userAccount) {
        RebootClearStorage.get(context).edit().putString(USER_ACCOUNT_KEY, userAccount).apply();
    }

    public MiPushChannel() {
        super(PushChannelFactory.PushChannelType.MI_PUSH);
    }

    @Override
    public boolean isRegistered(Context context) {
        // True as soon as an id is stored locally, whether or not it has been reported yet.
        return !TextUtils.isEmpty(getStoredRegId(context));
    }

    @Override
    public void register(Context context) {
        Logger.info("------- MiPush register ------");
        // Registration is asynchronous and is requested again on every call; nothing is stored
        // here, because the id comes back through the receiver's command result.
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
    }

    @Override
    public void setUserAccount(Context context, String account) {
        String lastAccount = getStoredUserAccount(context);

        Logger.info("newUser --" + account + "lastUser --" + lastAccount);

        // Two nulls or two identical strings count as equal, so repeating the same account does
        // nothing.
        if (TextUtils.equals(account, lastAccount)) {
            Logger.debug("Same account, ignore");
            return;
        }

        // Example: last "a", new "b" unsets "a", clears the stored value, then sets and stores
        // "b". A new value of null or empty only unsets "a".
        if (!TextUtils.isEmpty(lastAccount)) {
            MiPushClient.unsetUserAccount(context, lastAccount, null);
            saveUserAccount(context, null);
            Logger.debug("push user account unset: ", lastAccount);
        }

        if (!TextUtils.isEmpty(account)) {
            MiPushClient.setUserAccount(context, account, null);
            saveUserAccount(context, account);
            Logger.info("push user account set: ", account);
        } else {
            Logger.info("push user account not set");
        }
    }

    @Override
    public boolean reportRegId(Context context) {
        String id = getStoredRegId(context);
        // Without a stored id there is nothing to report, so the method returns false without a
        // network call.
        if (TextUtils.isEmpty(id)) {
            Logger.info("id == null");
            return false;
        }

        Logger.info("----- MiPush reportRegId ----");
        CloudApi cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            // Any of the listed checked exceptions is logged and returns false. The finally block
            // releases the CloudApi on every path.
            cloudApi.uploadPushToken(CHANNEL_NAME, id);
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
        Logger.info("----- MiPush unregister ----");
        // Local id and account are cleared before the SDK is told, so isRegistered turns false
        // right away.
        saveRegId(context, null);
        saveUserAccount(context, null);
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void setRegId(Context context, String regId) {
        String oldRegId = getStoredRegId(context);
        saveRegId(context, regId);
        // Only a changed id, including a change from null, schedules the batch job. Receiving the
        // same id again stores it without triggering anything.
        if (!TextUtils.equals(oldRegId, regId)) {
            BatchJobService.triggerNow(context, JobEvent.PUSH_REG_ID_CHANGED);
        }
    }
}
