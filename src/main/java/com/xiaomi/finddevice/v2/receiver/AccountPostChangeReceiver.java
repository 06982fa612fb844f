/*
 * Responds to the account-change broadcast. It first resets the cached account and token state and
 * refreshes the device and member lists, whatever the intent holds. Then it branches on the
 * update-type extra, but only when the sender is the account package and the action matches. Type
 * 1 clears stored user data, stops the BLE mode and clears the cloud config. Type 2 starts the BLE
 * mode, fetches the cloud config and schedules the enable task. The sender is read only on Xiaomi
 * devices; elsewhere it stays empty, so the branch is skipped.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import job.JobEvent;

import com.xiaomi.finddevice.coreserver.business.cloudconfig.CloudConfigBusiness;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.ShareMemberManager;
import com.xiaomi.finddevice.ui.devicelist.DeviceListAdapter;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import account.auth.CloudAuthClient;

import app.bluetooth.AppPrefs;
import app.cloud.util.MiuiVersionUtils;
import app.device.command.BleDeviceManager;
import app.device.common.AccountHelper;
import app.device.common.FindDeviceEnableTaskManager;
import app.device.common.PermissionUtil;
import app.proxy.Logger;


/*
 * <action android:name="android.accounts.LOGIN_ACCOUNTS_POST_CHANGED" />
 */
public class AccountPostChangeReceiver extends OwnerUserBroadcastReceiver {

    public static final String LOG_TAG = "AccountPostChangeReceiver";

    @Override
    public void handleReceive(Context context, Intent intent) {
        BatchJobService.triggerNow(context, JobEvent.XIAOMI_ACCOUNT_CHANGED);

        AccountHelper.clearCache();
        CloudAuthClient.clearCachedToken();
        AccountHelper.notifyAccountStatus();

        DeviceListBusiness.getInstance().updateListByLoginStateChange();
        SharedMemberBusiness.getInstance().updateMemberList();
        // An empty ID resets the adapter's current user, so the next device list is not tied to
        // the previous account.
        DeviceListAdapter.Companion.setCurrentUserId("");

        // All the resets and refreshes above run even for a null intent; only the sender-specific
        // branch below needs it.
        if (intent == null) {
            return;
        }

        String sender = "";
        if (MiuiVersionUtils.isXiaomiDevice()) {
            sender = getSentFromPackage();
        }

        Logger.i(LOG_TAG, "onReceive sender:%s", sender);

        String action = intent.getAction();
        // The default of -1 matches neither branch, so an intent without this extra only gets the
        // resets above.
        int updateType = intent.getIntExtra("extra_update_type", -1);

        if (TextUtils.equals(sender, "com.xiaomi.account")
                && "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED".equals(action)) {
            if (1 == updateType) {
                Logger.v(LOG_TAG, "onReceive remove account");
                clearUserData(context);
                BleDeviceManager.MODE_ONE.stop();

                CloudConfigBusiness.getInstance().clearCloudConfig(context);
            } else if (2 == updateType) {
                Logger.v(LOG_TAG, "onReceive add account");
                BleDeviceManager.MODE_ONE.start();

                CloudConfigBusiness.getInstance().fetchCloudConfig(context);

                FindDeviceEnableTaskManager.INSTANCE.scheduleEnableTask(context);
            }
        }
    }

    /**
     * Resets the CTA status to "not agreed", clears the welcome and guide flags, and removes the
     * cached device list and shared members.
     */
    public final void clearUserData(Context context) {
        PermissionUtil.saveCtaStatus(context, "key_cta_status_user_not_agree");
        AppPrefs.setUserEnterFindWelcomePage(context, false);
        AppPrefs.setGuideUserOpenFind(context, 0);
        DeviceDataManager.INSTANCE.removeDeviceListInfo();
        ShareMemberManager.getInstance().clearShareMember();
        // Called again after the shared members are cleared, so the list reflects the emptied
        // store; handleReceive's earlier call ran before the clearing.
        SharedMemberBusiness.getInstance().updateMemberList();
    }
}
