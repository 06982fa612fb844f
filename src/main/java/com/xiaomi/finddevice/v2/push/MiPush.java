/*
 * Starts Mi push registration, keeps the registration id and the bound user account in
 * RebootClearStorage, and uploads the id through ServerProtocol. register only starts
 * registration; updateRegId is the only writer of the stored id, and it schedules a
 * PUSH_REG_ID_CHANGED batch job when the value changes. updateUserAccount keeps the account set on
 * MiPushClient in step with the stored one, and reportRegId and hasRegisterSuccess read the stored
 * id.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import job.JobEvent;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class MiPush extends AbsPush {

    /**
     * These keys differ from the FCM channel's key, so both channels can keep their ids side by
     * side in the same storage.
     */
    private static final String PREF_PUSH_REGISTER_ID = "mi_push_register_id";
    private static final String PREF_PUSH_USER_ACCOUNT = "mi_push_user_account";

    public MiPush() {
        super(PushChannelFactory.PushChannelType.MI_PUSH);
    }

    @Override
    public void register(Context context) {
        XLogger.logi("------- MiPush register ------");
        MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    @Override
    public boolean reportRegId(Context context) {
        String id = getPushRegId(context);
        // An empty or missing id means no id has been stored yet, so nothing is uploaded.
        if (TextUtils.isEmpty(id)) {
            XLogger.logi("id == null");
            return false;
        }
        XLogger.logi("----- MiPush reportRegId ----");
        ServerProtocol protocol = ServerProtocol.obtain(
                context,
                DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        // Success means only that reportRegId returned without an exception; every caught failure
        // is logged and yields false, and release runs either way.
        try {
            protocol.reportRegId(id);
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
            protocol.release();
        }
        return false;
    }


    @Override
    public void updateUserAccount(Context context, String newUser) {
        String lastUser = getPushUserAccount(context);
        XLogger.logi("newUser --"+newUser+"lastUser --"+lastUser);
        // Equal accounts, including both null, change nothing. Note that null and the empty string
        // are not equal here; that pair ends in the not-set branch below.
        if (TextUtils.equals(newUser, lastUser)) {
            XLogger.log("Same account, ignore");
            return;
        }
        // The old account is unset and cleared from storage before any new one is set. Switching
        // from "a" to "b" unsets a, stores null, then sets and stores b.
        if (!TextUtils.isEmpty(lastUser)) {
            MiPushClient.unsetUserAccount(context, lastUser, null);
            setPushUserAccount(context, null);
            XLogger.log("push user account unset: ", lastUser);
        }
        // A null or empty newUser only logs, which leaves the stored account null. Going from "a"
        // to null unsets a and binds nothing.
        if (!TextUtils.isEmpty(newUser)) {
            MiPushClient.setUserAccount(context, newUser, null);
            setPushUserAccount(context, newUser);
            XLogger.logi("push user account set: ", newUser);
        } else {
            XLogger.logi("push user account not set");
        }
    }

    @Override
    public void updateRegId(Context context, String regId) {
        String lastRegId = getPushRegId(context);
        setPushRegId(context, regId);
        if (!TextUtils.equals(lastRegId, regId)) {
            BatchJobService.triggerNow(context, JobEvent.PUSH_REG_ID_CHANGED);
        }
    }

    @Override
    public boolean hasRegisterSuccess(Context context) {
        return !TextUtils.isEmpty(getPushRegId(context));
    }

    private static String getPushRegId(Context context) {
        return RebootClearStorage.get(context).getString(PREF_PUSH_REGISTER_ID, null);
    }

    private static void setPushRegId(Context context, String regId) {
        RebootClearStorage.get(context).edit().putString(PREF_PUSH_REGISTER_ID, regId).commit();
    }

    private static String getPushUserAccount(Context context) {
        return RebootClearStorage.get(context).getString(PREF_PUSH_USER_ACCOUNT, null);
    }

    private static void setPushUserAccount(Context context, String user) {
        RebootClearStorage.get(context).edit().putString(PREF_PUSH_USER_ACCOUNT, user).commit();
    }
}
