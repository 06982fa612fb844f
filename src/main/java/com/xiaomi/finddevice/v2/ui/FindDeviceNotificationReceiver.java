/*
 * Shows user feedback for find-device enable, disable, error and time-correction events that
 * arrive as start intents. onStartCommand enters a hidden foreground state, checks the owner and
 * the intent, and maps each known action to one show method, passing the "cause" or "detail"
 * string extra where the message needs it. showOpenSuccess builds a RemoteDialogBuilder dialog,
 * and the other nine show methods each show a long Toast. Every path returns START_NOT_STICKY, and
 * a platform timeout ends foreground and stops the service.
 */
package com.xiaomi.finddevice.v2.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import brivator.NetworkUtils;

import java.util.ArrayList;

import miui.accounts.ExtraAccountManager;

import keyguard.RemoteDialogBuilder;

import app.proxy.Logger;

import com.xiaomi.finddevice.FindDeviceResources;

public class FindDeviceNotificationReceiver extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground starts before the owner and null checks, so those early returns can end it
        // with the same startId.
        ForegroundNotifications.startHiddenForegroundDefault(this);
        if (!OwnerChecker.isOwner()) {
            Logger.warn("not owner, skip");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }
        if (intent == null) {
            Logger.warn("null intent");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }
        // Each matched branch shows its message first and then stops foreground for this startId.
        // An action that matches none of the branches goes straight to the return.
        if (intent.getAction().equals("miui.cloud.finddevice.notification.OPEN_SUCCESS")) {
            showOpenSuccess();
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.OPEN_FAILURE")) {
            // getStringExtra gives null when the "cause" extra is absent, and that null is passed
            // on unchanged.
            showOpenFailure(intent.getStringExtra("cause"));
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.CLOSE_SUCCESS")) {
            showCloseSuccess();
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.CLOSE_FAILURE")) {
            showCloseFailure(intent.getStringExtra("cause"));
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.SERVER_CUSTOM_ERROR")) {
            showServerError(intent.getStringExtra("cause"));
            ForegroundNotifications.stopForegroundWithId(this, startId); 
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.CRASH")) {
            showCrashError();
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.STORAGE_CORRUPTED")) {
            showStorageCorrupted();
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.TIME_CORRECTION_SUCCESS")) {
            showTimeCorrectionSuccess();
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.TIME_CORRECTION_FAILURE")) {
            showTimeCorrectionFailure(intent.getStringExtra("cause"));
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else if (intent.getAction().equals("miui.cloud.finddevice.notification.TELEPHONY_FAULT")) {
            showTelephonyFault(intent.getStringExtra("detail"));
            ForegroundNotifications.stopForegroundWithId(this, startId);
        }

        return START_NOT_STICKY;
    }

    /**
     * Builds the dialog body as an ordered list of snippet bundles: top spacer, app icon, bottom
     * spacer, notice text, and optionally an SMS charge hint. It wraps them in one container and
     * shows the result with a single positive button.
     */
    public void showOpenSuccess() {
        RemoteDialogBuilder builder = new RemoteDialogBuilder();
        builder.setTitle(getString(FindDeviceResources.StringRes.find_device_success_title));
        ArrayList<Bundle> snippets = new ArrayList<Bundle>();
        // Dimension resources are floats, and the cast truncates them to whole pixels; for
        // example, 12.75 becomes 12.
        Bundle margin_top_spacer = RemoteDialogBuilder.createSpacer(
                null,
                null,
                null,
                (int)getResources()
                .getDimension(FindDeviceResources.Dimen.dialog_image_margin_top),
                null);
        snippets.add(margin_top_spacer);
        Bundle imageBundle = RemoteDialogBuilder.createImage(
                null,
                String.format(
                        "appres://%s/drawable#%d",
                        getPackageName(),
                        FindDeviceResources.Drawable2.application),
                null,
                (int)getResources()
                .getDimension(FindDeviceResources.Dimen.open_success_icon_size),
                null);
        snippets.add(imageBundle);
        Bundle margin_bottom_spacer = RemoteDialogBuilder.createSpacer(
                null,
                null,
                null,
                (int)getResources()
                .getDimension(FindDeviceResources.Dimen.dialog_image_margin_bottom),
                null);
        snippets.add(margin_bottom_spacer);
        Bundle contentTextBundle = RemoteDialogBuilder.createText(
                null,
                getString(FindDeviceResources.StringRes.find_device_notice),
                null, null, null, null, null, null);
        snippets.add(contentTextBundle);
        // The charge hint snippet is appended after the notice text only when
        // NetworkUtils.shouldShowSmsAlert returns true.
        if (NetworkUtils.shouldShowSmsAlert(this)) {
            Account account = ExtraAccountManager.getXiaomiAccount(this);
            String chargeHintText;
            if (account != null) {
                // Picks one of three hints. A null account or empty "has_local_channel" user data
                // gives the common hint. A value that Boolean.parseBoolean reads as true, such as
                // "TRUE", gives the domestic hint. Any other non-empty value, such as "yes" or
                // "false", gives the internal hint.
                String fee_str = AccountManager.get(this).getUserData(account, "has_local_channel");
                if (!TextUtils.isEmpty(fee_str)) {
                   boolean hasInternalChannel = Boolean.parseBoolean(fee_str);
                   if (hasInternalChannel) {
                       chargeHintText = getString(FindDeviceResources.StringRes
                               .find_device_notice_sms_alert_with_domestic_charge_hint);
                   } else {
                       chargeHintText = getString(FindDeviceResources.StringRes
                               .find_device_notice_sms_alert_with_internal_charge_hint);
                   }
                } else {
                    chargeHintText = getString(FindDeviceResources.StringRes
                            .find_device_notice_sms_alert_with_common_charge_hint);
                }
            } else {
                chargeHintText = getString(FindDeviceResources.StringRes
                        .find_device_notice_sms_alert_with_common_charge_hint);
            }
            Bundle networkNoticeText = RemoteDialogBuilder.createText(
                    null,
                    chargeHintText,
                    null, null, null, null, null, null);
            snippets.add(networkNoticeText);
        }
        // The container receives the snippets in the order they were added, which fixes their
        // order in the dialog.
        Bundle contentBundle = RemoteDialogBuilder.createContainer(
                null, null, null, null, null, snippets);
        builder.setContentView(contentBundle);
        builder.setPositiveButton(null, getString(FindDeviceResources.StringRes.i_know));
        builder.show(getApplicationContext());
    }

    /**
     * The resource string is used as a format pattern with cause as its argument. If the pattern
     * has no specifier for it, the extra argument is ignored.
     */
    public void showOpenFailure(String cause) {
        Toast.makeText(getApplicationContext(),
                String.format(getString(FindDeviceResources.StringRes.enable_find_device_error), cause),
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Builds the text the same way as showOpenFailure, but from the disable-error resource.
     */
    public void showCloseFailure(String cause) {
        Toast.makeText(getApplicationContext(),
                String.format(getString(FindDeviceResources.StringRes.disable_find_device_error), cause),
                Toast.LENGTH_LONG)
                .show();
    }

    public void showCloseSuccess() {
        Toast.makeText(getApplicationContext(),
                getString(FindDeviceResources.StringRes.disable_find_device_success),
                Toast.LENGTH_LONG)
                .show();
    }

    public void showCrashError(){
        Toast.makeText(getApplicationContext(),
                getString(FindDeviceResources.StringRes.find_device_crash),
                Toast.LENGTH_LONG)
                .show();
    }

    public void showStorageCorrupted(){
        Toast.makeText(getApplicationContext(),
                getString(FindDeviceResources.StringRes.find_device_storage_corrupted),
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The cause is shown as it is with no resource text. Through %s, a null cause becomes the
     * literal text "null".
     */
    public void showServerError(String cause){
        Toast.makeText(getApplicationContext(),
                String.format("%s", cause),
                Toast.LENGTH_LONG)
                .show();
    }

    public void showTimeCorrectionSuccess() {
        Toast.makeText(getApplicationContext(),
                getString(FindDeviceResources.StringRes.time_correction_success),
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The time-correction failure resource is the format pattern, and cause is filled into it.
     */
    public void showTimeCorrectionFailure(String cause) {
        Toast.makeText(getApplicationContext(),
                String.format(
                        getString(FindDeviceResources.StringRes.time_correction_failure),
                        cause),
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Uses the "detail" extra rather than "cause" as the format argument for the telephony-fault
     * resource.
     */
    public void showTelephonyFault(String detail) {
        Toast.makeText(getApplicationContext(),
                String.format(
                        getString(FindDeviceResources.StringRes.find_device_telephony_fault),
                        detail),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Delegates to handleTimeout so the timeout path can also be reached as a public method.
        handleTimeout(startId, fgsType);
    }

    /**
     * Runs from onTimeout; it ends foreground and stops the service.
     */
    public void handleTimeout(int startId, int fgsType) {
        // The base onTimeout runs before the error log and before foreground is stopped together
        // with the service.
        super.onTimeout(startId, fgsType);
        Logger.error("onTimeout");
        ForegroundNotifications.stopForegroundAndSelf(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
