package com.xiaomi.finddevice.ui.devicelist;

import bluetooth.BleUtil;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.ota.Util;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.ui.FindDragContextView;
import com.xiaomi.finddevice.ui.lostnotify.LeftBehindNotificationSettingActivity;
import app.device.common.ActionThrottle;
import app.device.common.AccountHelper;
import app.device.common.AddressUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.AlertDialog;
import miuix.cardview.HyperCardView;

import devicepair.state.PairedDeviceStateManager;
import devicepair.state.IphoneStateManager;
import app.bluetooth.DeviceNameUtils;

import app.proxy.Logger;

import app.stat.StatTracker;
import net.dalvebex.ConnectivityHelper;
import app.belsadex.OsUpdateDialogHelper;
import app.belsadex.NewOsVersionChecker;
import compat.ContextPermissions;
import firmware.FirmwareUpdateListener;

/**
 * Device detail view showing the device's location, battery and noise state, with actions such as
 * noise, OTA and precise find.
 * 设备详情视图，展示设备位置、电量与响声状态，并提供响声、OTA、精确寻你等操作。
 */
public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {
    public TextView statusText;
    public TextView detailText;
    public TextView infoText;
    public LinearLayout exceptionRoot;
    public TextView resetTitle;
    public TextView resetStep;
    public View iconView;
    public View headerView;
    public DeviceWithComponent deviceWithComponent;
    public View actionRow;
    public View cardContainer;
    public boolean inNoiseProgress;
    public View tipView;
    public ImageView refreshIcon;
    public LinearLayout contentLayout;
    public LinearLayout controlContainer;
    public View actionView;
    public TextView nameText;
    public TextView addressText;
    public LinearLayout actionsLayout;
    public HyperCardView noiseCard;
    public ImageView noiseIcon;
    public ProgressBar loadingBar;
    public final int cardPaddingLeft;
    public final int cardPaddingTop;
    public final int cardPaddingRight;
    public final int cardPaddingBottom;
    public ActionThrottle clickGuard;

    /**
     * Default font with Chinese needs no change; any other font or locale re-measures the card
     * heights after the next layout pass.
     */
    public final void refreshLayoutForFont() {
        if (DeviceExtensionsKt.isDefaultFontAndChinese(getContext())) {
            return;
        }
        // Posting to noiseCard defers the height adjustment until the card has been measured with
        // its new text.
        noiseCard.post(this::adjustCardHeights);
    }

    public final void onNotificationSettingClick(View view) {
        if (isBusy()) { return; }
        // deviceWithComponent is dereferenced here, before the null check below, so that check
        // only guards the intent path once this line has passed.
        AppleDeviceInfo appleDeviceInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
        // An iPhone whose notification permission is off gets a toast and never reaches the
        // setting screen; devices without Apple info skip this check.
        if (appleDeviceInfo != null && !appleDeviceInfo.getNotificationPermissionOk()) {
            Toast.makeText(getContext(), com.xiaomi.finddevice.FindDeviceResources.StringRes.iphone_not_open_notification_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        if (deviceWithComponent != null) {
            Intent intent = new Intent(getContext(), LeftBehindNotificationSettingActivity.class);
            intent.putExtra("key_device_with_component", deviceWithComponent);
            getContext().startActivity(intent);
        } else {
            Logger.error("error：deviceWithComponent is null");
        }
    }

    public final void trackSoundClick() {
        // The sound click is counted under the own-account event when the device's user id equals
        // the signed-in account name, otherwise under the family event.
        final boolean isAccount = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
        extra.put("dev_model", DeviceNameUtils.getDeviceModel(deviceWithComponent));
        // The label records the action taken: while noise is playing the click stops it, otherwise
        // it starts it.
        extra.put("click_element", inNoiseProgress ? "停止播放" : "播放声音");
        if (isAccount) {
            StatTracker.getInstance().recordClick("click_device_sound", extra);
        } else {
            StatTracker.getInstance().recordClick("CLICK_DEVICE_SOUND_FAMILY", extra);
        }
    }

    /**
     * Builds the close request for a watch or band accessory from its MAC, serial and lyra did,
     * marked as triggered by this device.
     */
    public final AccessoryCloseBean buildAccessoryCloseBean(DeviceWithComponent dwc, String deviceType) {
        FDevice device = dwc.getDevice();
        AccessoryDeviceInfo accessoryInfo = device.getAccessoryDeviceInfo();
        AccessoryCloseBean.Builder builder = new AccessoryCloseBean.Builder(getContext(), accessoryInfo.getMac())
                .setIsSupportNewFind(true)
                .setExternalDid(device.getComponentInfo().get(0).getDid())
                .setSn(accessoryInfo.getSn())
                .setTriggeredBySelf(true).setLyraDid(accessoryInfo.getLyraDid());

        // Any type other than "mi_watch" gets the band variant.
        return "mi_watch".equals(deviceType) ? builder.buildMiLyrWatch() : builder.buildMiLyrBand();
    }

    /**
     * OTA needs both Bluetooth and a network; each missing one ends with its own toast before the
     * confirmation dialog.
     */
    public final void onOtaClick(View view) {
        if (isBusy()) { return; }
        Logger.info("FindDeviceDetailView", "OTABusiness otaRl click");
        if (BleUtil.isBluetoothDisabled(getContext())) {
            Toast.makeText(getContext(), getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.bluetooth_not_open), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityHelper.getInstance(getContext()).isConnected()) {
            Toast.makeText(getContext(), com.xiaomi.finddevice.FindDeviceResources.StringRes.unlock_error_network, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getContext())
                .f0(com.xiaomi.finddevice.FindDeviceResources.StringRes.ota_first_dialog_title)
                .E(com.xiaomi.finddevice.FindDeviceResources.StringRes.ota_first_dialog_msg)
                .W(com.xiaomi.finddevice.FindDeviceResources.StringRes.ota_first_dialog_start, (dialogInterface, i) -> onOtaStartClick(dialogInterface, i))
                .J(com.xiaomi.finddevice.FindDeviceResources.StringRes.precise_find_volume_reminder_cancel, (dialogInterface, i) -> onOtaCancelClick(dialogInterface, i))
                .l0();
    }

    public class AccountIntentCallback implements AccountManagerCallback<Bundle> {
        public final int requestCode;

        public AccountIntentCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // Only the request that is still pending acts on its result; once the stored future is
            // cleared, a late callback returns without launching anything.
            if (getAccountFuture(FindDeviceDetailView.this) == null) {
                return;
            }

            // The pending future is cleared before reading the result, so a failed or cancelled
            // result still leaves no stale request behind.
            setConfirmCredentialsFuture(FindDeviceDetailView.this, null);

            Intent intent = null;
            try {
                Bundle result = future.getResult();
                intent = (Intent) result.get("intent");
            } catch (AuthenticatorException | IOException | OperationCanceledException | IllegalStateException oce) {
                Logger.error("FindDeviceDetailView", "get launch intent failed :" + oce);
            }
            if (intent != null) {
                ((Activity) getContext()).startActivityForResult(intent, requestCode);
            }
        }
    }

    public final void trackDetailExpose() {
        // Exposure is split the same way as the sound click: the own-account event when the user
        // ids match, the family event otherwise.
        final boolean isAccount = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
        extra.put("dev_model", DeviceNameUtils.getDeviceModel(deviceWithComponent));
        if (isAccount) {
            StatTracker.getInstance().recordExpose("expose_device_detail", extra);
        } else {
            StatTracker.getInstance().recordExpose("expose_device_detail_family", extra);
        }
    }

    public final void onNoiseResult(boolean res) {
    }

    /**
     * Redraws the noise card for playing or idle state and clears the loading state; it does
     * nothing until a device is bound.
     */
    public final void updateNoiseState(boolean activated) {
        if (deviceWithComponent == null) {
            return;
        }
        iconView.setVisibility(VISIBLE);
        // Child watches never show the noise card or its icon, whatever the noise state.
        if (deviceWithComponent.getDevice().getDeviceType().equals("child_watch")) {
            noiseCard.setVisibility(View.GONE);
            iconView.setVisibility(GONE);
        } else {
            noiseCard.setVisibility(View.VISIBLE);
            iconView.setVisibility(VISIBLE);
        }

        // Alpha, spinner and clickability are reset on every call, so a card dimmed or disabled
        // while a request ran is usable again.
        noiseIcon.setAlpha(1.0f);
        statusText.setAlpha(1.0f);
        detailText.setAlpha(1.0f);
        loadingBar.setVisibility(View.GONE);
        noiseIcon.setVisibility(View.VISIBLE);
        noiseCard.setClickable(true);
        if (activated) {
            noiseCard.setActivated(true);
            noiseCard.setShadowColor(ContextPermissions.getColor(getContext(), com.xiaomi.finddevice.FindDeviceResources.ColorRes.noising_shadow_blue));
            noiseCard.setShadowDy(10);
            noiseCard.setShadowRadiusDp(20);
            statusText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.ColorRes.white));
            detailText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.ColorRes.text_color_trans_white));
            detailText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.play_audio_status_playing));
            // Devices without a stop command show a "playing" icon instead of a stop button
            // 不支持停止播放的设备显示播放中图标，而不是停止按钮
            if (lacksStopNoiseCommand()) {
                noiseIcon.setImageDrawable(ContextPermissions.getDrawable(getContext(), com.xiaomi.finddevice.FindDeviceResources.DrawableRes.ic_old_device_playing));
                statusText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.noise_playing));
            } else {
                noiseIcon.setImageDrawable(ContextPermissions.getDrawable(getContext(), com.xiaomi.finddevice.FindDeviceResources.DrawableRes.ic_stop_noise));
                statusText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.stop_noising));
            }
        } else {
            // The idle shadow comes from dimension resources, while the playing shadow uses fixed
            // values of 10 and 20.
            float shadowDy = getResources().getDimension(com.xiaomi.finddevice.FindDeviceResources.Dimen.hyperCard_shadow_dy);
            float shadowRadius = getResources().getDimension(com.xiaomi.finddevice.FindDeviceResources.Dimen.hyperCard_shadow_radius);
            noiseCard.setShadowDy(shadowDy);
            noiseCard.setShadowRadiusDp(shadowRadius);
            noiseCard.setActivated(false);
            noiseCard.setShadowColor(ContextPermissions.getColor(getContext(), com.xiaomi.finddevice.FindDeviceResources.ColorRes.noising_shadow_black));
            noiseIcon.setImageDrawable(ContextPermissions.getDrawable(getContext(), com.xiaomi.finddevice.FindDeviceResources.DrawableRes.start_ring));
            statusText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.start_noise));
            statusText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.ColorRes.text_color_black_prue));
            detailText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.play_audio_status_close));
            detailText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.ColorRes.device_detail_info_sub_color));
        }
        // Text changes can change line counts, so heights are re-checked after every state update.
        refreshLayoutForFont();
    }

    public final void onLockClick(View view) {
        if (isBusy()) { return; }
        toggleNoise();
    }

    public final void onHideTipClick(View view) {
        if (isBusy()) { return; }
        tipView.setVisibility(GONE);
    }

    /**
     * Every click handler calls this first; while the guard is throttled the click is dropped and
     * logged.
     */
    public final boolean isBusy() {
        if (clickGuard != null && clickGuard.isThrottled()) {
            Logger.info("is double click , return");
            return true;
        }
        return false;
    }

    /**
     * Shows the reset instructions in place of the content for an accessory whose initialization
     * failed, and the normal content otherwise.
     */
    public final void updateAccessoryViews() {
        AccessoryDeviceInfo accessoryInfo = deviceWithComponent.getDevice().getAccessoryDeviceInfo();
        // Without accessory info the content is always shown and the refresh icon is left as it
        // is.
        if (accessoryInfo == null) {
            Logger.info("FindDeviceDetailView", "accessoryInfo is null, deviceType: " + deviceWithComponent.getDevice().getDeviceType());
            contentLayout.setVisibility(View.VISIBLE);
            controlContainer.setVisibility(View.VISIBLE);
            exceptionRoot.setVisibility(View.GONE);
            return;
        }

        if (deviceWithComponent.getDevice().getDeviceType().equals("mi_earphones")) {
            Logger.debug("earphone state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlContainer.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_earphone_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_earphone_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else if (deviceWithComponent.getDevice().getDeviceType().equals("mi_tag")) {
            Logger.debug("mi_tag state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlContainer.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_tag_title);
                // The numbers 1, 15, 2, 3 and 15 are format arguments filled into the reset
                // description text.
                resetStep.setText(getContext().getString(com.xiaomi.finddevice.FindDeviceResources.StringRes.finddevice_iot_reset_tag_desc_new, 1, 15, 2, 3, 15));
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else if (deviceWithComponent.getDevice().getDeviceType().equals("mi_watch") || deviceWithComponent.getDevice().getDeviceType().equals("mi_band")) {
            Logger.debug("watch state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlContainer.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                // Watches and bands reuse the earphone reset title but have their own step text.
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_earphone_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_watch_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else if (deviceWithComponent.getDevice().getDeviceType().equals("child_watch")) {
            Logger.debug("child watch state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlContainer.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_child_watch_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_child_watch_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        }  else if (deviceWithComponent.getDevice().getDeviceType().equals("iot_device")) {
            Logger.verbose("iot device state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlContainer.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_iot_device_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_iot_device_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            controlContainer.setVisibility(View.VISIBLE);
            exceptionRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Checks on a background thread whether the paired iOS app is running for the given did, then
     * updates the view on the main thread.
     */
    public class IosAppRunningTask extends AsyncTask<Void, Void, Boolean> {
        public final String deviceId;

        public IosAppRunningTask(String did) {
            this.deviceId = did;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                boolean isIOSRunning = PairedDeviceStateManager.getInstance().isIOSAppRunning(deviceId);
                // A running app is pushed into IphoneStateManager as active before the result is
                // returned.
                if (isIOSRunning) {
                    IphoneStateManager.getInstance().onActiveChanged(deviceId, true);
                }
                return isIOSRunning;
            } catch (RemoteException e) {
                Logger.error("isIOSAppRunning happen exception: " + e);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isIOSRunning) {
            Logger.info("isIOSAppRunning finish: " + isIOSRunning);
            // Only a running app changes the view: the state and status are refreshed and the
            // switch card is hidden.
            if (isIOSRunning) {
                updateIosRunningState(FindDeviceDetailView.this);
                refreshDeviceStatus(FindDeviceDetailView.this);
                getSwitchCard(FindDeviceDetailView.this).setVisibility(GONE);
            }
        }
    }

    /**
     * Precise find is opened only when the OS update dialog is not due; otherwise the dialog is
     * shown and the page is not opened on this call.
     */
    public final void checkUwbFeature(AppCompatActivity activity, int containerType, int orientation, int layoutId) {
        final Context appContext = activity.getApplicationContext();
        Logger.info("FindDeviceDetailView", "#checkUWBFeature: start");
        OsUpdateDialogHelper dialogHelper = OsUpdateDialogHelper.INSTANCE;
        boolean canShow = dialogHelper.canShowOsUpdateDialog(appContext, deviceWithComponent, "FindDeviceDetailView");
        if (canShow) {
            Logger.info("FindDeviceDetailView", "#checkUWBFeature: show os update dialog");
            dialogHelper.showOsUpdateDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button leads to the OS update page; other buttons just
                    // close the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        boolean success = NewOsVersionChecker.INSTANCE.goToOsUpdatePage(appContext);
                        if (!success) {
                            Logger.warn("FindDeviceDetailView", "#checkUWBFeature: fail to goOSUpdatePage");
                        }
                    }
                }
            });
        } else {
            openBelsaDexPage(activity, containerType, orientation, layoutId);
        }
    }

    public final void onStopBttClick(View view) {
        if (isBusy()) { return; }
        toggleNoise();
    }

    public final void updateLocationInfo() {
        String addressName = AddressUtil.getCurrentAddress(getContext(), deviceWithComponent);
        String simpleTime = AddressUtil.getLocationTimeAgo(deviceWithComponent);
        LocationInfo locationInfo = AddressUtil.getLatestLocation(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent));
        // Without any location report the time is taken as Long.MAX_VALUE, so now minus it is
        // negative and the timeout check below is false; in that case the address check alone
        // decides whether the battery is hidden.
        final long clientUpdateTime = locationInfo != null ? locationInfo.getClientUpdateTime() : Long.MAX_VALUE;
        // A location reported more than ten minutes ago counts as stale
        final boolean isLocationTimeout = System.currentTimeMillis() - clientUpdateTime > 10 * 60 * 1000;
        // An unknown address or a report older than 600000 ms (10 × 60 × 1000) hides the battery
        // with setBatteryStatus(0, false, false); only a fresh, known location shows the device
        // info.
        if (!isKnownAddress(addressName) || isLocationTimeout) {
            setBatteryStatus(0, false, false);
        } else {
            updateDeviceInfo();
        }

        // Address text and distance are updated in both branches, so a stale location still shows
        // its last address and time-ago text.
        updateLocationInfo(addressName, simpleTime);
        updateDeviceDistance(addressName);
    }

    public interface DeviceActionListener {
        void onDetailAction(FDevice fDevice);

        void onDetailRefresh(FDevice fDevice);

        void onDetailRemove(FDevice fDevice);

        boolean onDetailToggle(boolean ring, boolean lock);
    }

    /**
     * Holds the view weakly so a slow firmware lookup does not keep a closed screen alive.
     */
    public static class FirmwareUpdateCallback implements FirmwareUpdateListener {
        public final WeakReference<FindDeviceDetailView> viewRef;

        public FirmwareUpdateCallback(FindDeviceDetailView view) {
            viewRef = new WeakReference<>(view);
        }

        public static void showFirmwareUpdate(final FindDeviceDetailView view, final String latestVersionName) {
            Util.trackOtaExpose(getDeviceWithComponent(view).getDevice(), latestVersionName);
            // The version name is stored as the OTA view's tag for the later click.
            getOtaView(view).setTag(latestVersionName);
            getOtaView(view).setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            Logger.info("FindDeviceDetailView", "getFirmwareUpdateInfo onFailure " + errorCode + " " + msg);
        }

        @Override
        public void onSuccess(String latestVersionName) {
            final FindDeviceDetailView view = viewRef.get();
            // A view that has already been collected drops the result.
            if (view == null) { return; }

            Logger.info("FindDeviceDetailView", "getFirmwareUpdateInfo onSuccess " + latestVersionName);

            // The OTA entry appears only when the latest version is newer by Util.isNeedUpdate;
            // the view is touched on the main handler because this callback may arrive on another
            // thread.
            if (Util.isNeedUpdate(invokeGetFirmwareVersion(view), latestVersionName)) {
                getMainHandler(view).post(() -> showFirmwareUpdate(view, latestVersionName));
            }
        }
    }
}
