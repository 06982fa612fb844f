package com.xiaomi.finddevice.ui.devicelist;

import response.DeviceInfoResponse;
import response.ResponseContent;
import response.ResponseSpecResult;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.ota.Util;
import com.xiaomi.finddevice.coreserver.business.refresh.RefreshBusiness;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.db.LyrDeviceDao;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LyrDeviceEntity;
import com.xiaomi.finddevice.protocol.WipeExecutionStatus;
import com.xiaomi.finddevice.ui.EraseDataActivity;
import com.xiaomi.finddevice.ui.FindDragContextView;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.LostModeActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import ble.broadcast.BroadcastDeviceStateManager;

import app.device.command.CmdSender;
import app.device.command.KeyInfo;
import app.device.command.ChannelInfo;

import miui.accounts.ExtraAccountManager;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.property.ViewProperty;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.cardview.HyperCardView;

import devicepair.state.PairedDeviceStateManager;
import devicepair.state.LyrDeviceStateManager;

import codec.Base64Util;

import app.bluetooth.DeviceFidManager;
import app.bluetooth.LoginParams;
import app.bluetooth.DeviceNameUtils;

import app.proxy.Logger;

import app.device.common.AccountHelper;
import app.device.common.TimeUtils;

import app.stat.StatTracker;

import display.ScreenUtils;
import display.StyleUtils;

import messaging.LocalBroadcaster;

import callback.CommandCallback;

import channel.ChannelLevel;

import wearable.protocol.ChargingState;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {

    private static final String STAT_DEV_TYPE = "dev_type";
    private static final String STAT_DEV_MODEL = "dev_model";
    public LinearLayout actionsLayout;
    public View contentView;
    public ImageView refreshIcon;
    public HyperCardView locationCard;
    public HyperCardView batteryCard;
    public HyperCardView bluetoothCard;
    public HyperCardView noiseCard;
    public HyperCardView clearDataCard;
    public HyperCardView clearDataCard2;
    public HyperCardView deviceCardView;
    public TextView statusText;
    public TextView lostNotifyText2;
    public ProgressBar locatingProgress;
    public TextView addressText;
    public TextView addressText2;

    public TextView nameText;
    public TextView infoText;
    public TextView batteryText;
    public DeviceActionListener actionCallback;

    public DeviceWithComponent deviceWithComponent;

    public View divider1;
    public View divider2;
    public View divider3;
    public boolean refreshing;
    public boolean inNoiseProgress;
    public boolean noiseRingActive;

    public boolean batteryMonitorRegistered;

    public ProgressDialog progressDialog;
    public IosAppRunningTask fetchTask;
    
    public AlertDialog dialog;

    public AccountManagerFuture<Bundle> confirmCredentialsFuture;

    public long lastLocateTime;

    public boolean attached;

    public interface DeviceActionListener {
        boolean onDetailToggle(boolean b, boolean b1);

        void onDetailAction(FDevice device);

        void onDetailRefresh(FDevice device);

        void onDetailRemove(FDevice device);
    }

    public final Handler handler;

    public final int cardPaddingLeft;
    public final int cardPaddingTop;
    public final int cardPaddingRight;
    public final int cardPaddingBottom;
    public final int cornerRadius;
    public final int layoutType;
    
    public BroadcastReceiver batteryReceiver;
    public BroadcastReceiver accessoryCloseReceiver;

    public final PairedDeviceStateManager.ActiveListener lyraListener;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("FindDeviceDetailView", "detailview onAttachedToWindow");
        attached = true;
        // Resetting to 0 makes the 10-second post-locate window in onStartNoise not apply until a
        // new locate happens.
        lastLocateTime = 0L;
        if (deviceWithComponent != null) {
            updateOnAttach();
        }
        // Registered on every attach and unregistered in onDetachedFromWindow, so attach and
        // detach must stay paired.
        LocalBroadcaster.getInstance(getContext()).registerReceiver(accessoryCloseReceiver, new IntentFilter("com.xiaomi.finddevice.action.ACCESSORY_CLOSE_SUCCESS"));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleanup battery receiver
        unregisterBatteryReceiver();
        noiseRingActive = false;
        if (confirmCredentialsFuture != null) {
            confirmCredentialsFuture.cancel(false);
            confirmCredentialsFuture = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        // Clear all pending messages
        handler.removeCallbacksAndMessages(null);
        // Unregister broadcast receiver
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(this.accessoryCloseReceiver);

        NoiseBusiness.getInstance(Application.getCurrent()).removeListener(this);
        NoiseBusiness.getInstance(Application.getCurrent()).cancelGetPhoneNoiseInfoDelayMission();
        PairedDeviceStateManager.getInstance().removeActiveListener(lyraListener);
        DeviceListBusiness.getInstance().setDeviceDetailUpdateListener(null);
        if (deviceWithComponent != null) {
            // Stops the periodic single-device update started by startTimerUpdate.
            DeviceListBusiness.getInstance().cancelTimerUpdateSingleDevice(deviceWithComponent.getDevice().getFid());
        }
        if (locatingProgress != null) {
            locatingProgress.setVisibility(GONE);
        }
        updateNoiseState(false);
        // Cleared after the cleanup calls above that still need the device fid.
        this.deviceWithComponent = null;
        this.attached = false;
        if (this.getContext() instanceof Activity){
            ((Activity)this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        resetRefreshState(null);
        RefreshBusiness.getInstance().clearDeviceListener();
        Logger.debug("detailview onDetachedFromWindow device is null");
    }

    @Override
    public void onFinishNoise(String did) {
        Logger.debug("FindDeviceDetailView", "PCF_ onFinishNoise");
        // Reset before the null check so the flag never stays set after the view has lost its
        // device.
        inNoiseProgress = false;
        if (deviceWithComponent == null) {
            return;
        }
        // Matches on the fid-or-did key first, then falls back to the raw fid, so callbacks keyed
        // either way clear the ringing state.
        if (DeviceExtensionsKt.getFidOrDid(deviceWithComponent).equals(did)) {
            updateNoiseState(false);
        } else if (Objects.equals(did, deviceWithComponent.getDevice().getFid())) {
            updateNoiseState(false);
        }
    }

    @Override
    public void onNoiseError(String did, int errorCode) {
        Logger.warn("FindDeviceDetailView", "PCF_ on noise error, code is " + errorCode);
        inNoiseProgress = false;
        if (deviceWithComponent == null) {
            return;
        }
        if (DeviceExtensionsKt.getFidOrDid(deviceWithComponent).equals(did)) {
            showNoiseError(errorCode);
        }
    }

    @Override
    public void onStartNoise(String did, long duration) {
        Logger.warn("FindDeviceDetailView", "onStartNoise, duration is " + duration);
        inNoiseProgress = true;
        // Clears every pending runnable and message, including earlier noise-off and refresh-end
        // timers, so a new ring never inherits a stale timeout.
        handler.removeCallbacksAndMessages(null);

        // A noise that starts within 10 s of the last locate re-arms message 2 for whatever
        // remains of that 10 s window. Example: a noise 4 s after the locate posts message 2 with
        // a 6 s delay. The removeCallbacksAndMessages just above has already cleared any earlier
        // copy.
        if (System.currentTimeMillis() - lastLocateTime < 10 * 1000) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 10 * 1000 - (System.currentTimeMillis() - lastLocateTime));
        }

        if (deviceWithComponent == null) {
            return;
        }
        if (DeviceExtensionsKt.getFidOrDid(deviceWithComponent).equals(did)) {
            this.updateNoiseState(true);

            // Turns the noise state off after the reported duration even when no finish callback
            // arrives. stopNoise and onDetachedFromWindow remove this runnable by clearing the
            // whole handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    accessUpdateNoiseState(FindDeviceDetailView.this, false);
                }
            }, duration);
            this.noiseRingActive = true;
            updatePreciseCardByNear(deviceWithComponent);
            //响铃启动后设置刷新状态，结束刷新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(FindDeviceDetailView.this, false);
                }
            }, BroadcastDeviceStateManager.LOCATION_FRESH_MILLIS);
        }
    }

    public class AccountIntentCallback implements AccountManagerCallback<Bundle> {

        public final int requestCode;

        public AccountIntentCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // A null future means onDetachedFromWindow cancelled the request or the callback
            // already ran. Clearing it before reading the result keeps a second delivery from
            // launching the intent twice.
            if (getAccountFuture(FindDeviceDetailView.this) == null) {
                return;
            }
            setAccountFuture(FindDeviceDetailView.this, null);
            Intent intent = null;
            try {
                intent =
                        (Intent) future.getResult()
                                .get(AccountManager.KEY_INTENT);
            } catch (AuthenticatorException | IOException | OperationCanceledException | IllegalStateException e) {
                Logger.warn("FindDeviceDetailView", "get launch intent failed :" + e);
            }
            // The intent stays null when the account lookup throws, and then nothing is started.
            // The cast assumes the view lives in an Activity.
            if (intent != null) {
                ((Activity) getContext()).startActivityForResult(intent, requestCode);
            }
        }
    }

    public final void startBatteryMonitorIfNeeded() {
        // Guards against registering a second receiver, which would leak the first because only
        // one reference is kept.
        if (batteryMonitorRegistered) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // FULL counts as charging, so a plugged-in phone at 100% still shows as charging.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
                
                // Only the phone's own entry shows the system battery broadcast. Entries for other
                // devices ignore it. This dereferences the device, so it relies on the receiver
                // being unregistered before deviceWithComponent is cleared on detach.
                if (TextUtils.equals(accessDevice(FindDeviceDetailView.this).getDevice().getFid(), DeviceFidManager.getFid(FindDeviceDetailView.this.getContext()))) {
                    accessSetBatteryStatus(FindDeviceDetailView.this, level, isCharging, true);
                }
            }
        };
        
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registering returns the latest status right
            // away. That lets the card fill in without waiting for the next broadcast.
            Intent batteryStatus = getContext().registerReceiver(batteryReceiver, filter);
            // Set before the initial read, so a failure in that read still leaves the receiver
            // marked for unregistration.
            batteryMonitorRegistered = true;

            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                if (TextUtils.equals(deviceWithComponent.getDevice().getFid(), DeviceFidManager.getFid(getContext()))) {
                    setBatteryStatus(level, isCharging, true);
                }
            }
        } catch (Exception e) {
            Logger.warn("startBatteryMonitorIfNeeded error:",e);
        }
    }

    public final void onLostModeClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.debug("detail view LostModeView click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null) {
            // Owner devices and family devices report to separate statistics events.
            boolean isOwnerDevice = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
            Map<String, Object> params = new HashMap<>();
            params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
            params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceModel(deviceWithComponent));
            StatTracker.getInstance().trackClick(isOwnerDevice ? "click_lost_mode_button" : "click_lost_mode_button_family", params);

            Intent intent = new Intent(getContext(), LostModeActivity.class);
            // The request code 100 is paired with the lost-mode result. The cast assumes the host
            // is FindMainActivity.
            intent.putExtra("device_info", deviceWithComponent.getDevice());
            ((FindMainActivity) getContext()).startActivityForResult(intent, 100);
        }
    }

    public final void startEraseData() {
        String ownerId = AccountHelper.getAccountName(getContext());
        Map<String, Object> params = new HashMap<>();
        params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
        params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceModel(deviceWithComponent));
        //机主或家人：owner、family
        params.put("member_dev_type", deviceWithComponent.getDevice().getUserId().equals(ownerId) ? "owner" : "family");
        StatTracker.getInstance().trackClick("click_erase_data_button", params);

        Intent intent = new Intent(getContext(), EraseDataActivity.class);
        // The request code 101 is paired with the erase-data result.
        intent.putExtra("device_info", deviceWithComponent.getDevice());
        ((FindMainActivity) getContext()).startActivityForResult(intent, 101);
    }

    public final void startRefreshAnimation() {
        refreshing = true;
        refreshIcon.setImageResource(R.drawable.refresh_pressed_forbid); //点亮按钮
        // A linear ease of 10,000,000 ms over 3,600,000 degrees gives about one turn per 2.8 s,
        // for roughly 2.8 hours. In practice the icon spins until the refresh state is reset.
        Folme.use(refreshIcon).state().setEase(FolmeEase.linear(10000000L)).to(ViewProperty.ROTATION, 360 * 10000);
    }

    public final void cancelEraseData(DialogInterface dialog, int which) {
        // A non-cancelable progress dialog blocks further taps until the cancel command finishes.
        // onDetachedFromWindow dismisses it if the view goes away first.
        prepareEraseCancel();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.erase_data_setting_btn_canceling));
        progressDialog.setCancelable(false);
        progressDialog.show();
        EraseDataBusiness eraseDataBusiness = EraseDataBusiness.getInstance(Application.getCurrent());
        eraseDataBusiness.sendCancelCommand(deviceWithComponent.getDevice());
    }

    public final void requestWatchBatteryInfo(DeviceWithComponent deviceWithComponent) {
        if (DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
            String fid = deviceWithComponent.getDevice().getFid();
            String lyraDid = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getLyraDid();
            String mac = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac();
            // The map is left empty, so no per-component ids are sent with the request.
            HashMap<Integer, HashSet<String>> componentIds = new HashMap<>();
            ChannelInfo channelInfo = new ChannelInfo("channel_lyr_watch", fid, mac);
            channelInfo.setLyraDid(lyraDid);
            // The session keys are stored Base64-encoded and decoded here for the command channel.
            byte[] primaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getPrimaryKey());
            byte[] secondaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getSecondaryKey());
            KeyInfo keyInfo = new KeyInfo(primaryKey, secondaryKey);
            CmdSender.INSTANCE.sendCommand(channelInfo, false, keyInfo, false, componentIds, false,
                    ChannelLevel.fromValue(Byte.parseByte(DeviceExtensionsKt.splitComponentIdsByChannelLevel(deviceWithComponent))),
                    new CommandCallback() {
                @Override
                public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                    Logger.info("FindDeviceDetailView",
                            "send GET_DEVICE_INFO spec response success - responseSpecResult : "
                            + responseSpecResult.toString());
                    // Only a successful DeviceInfoResponse under Region.ALL updates the cache. Any
                    // other result is ignored without logging.
                    ResponseContent content = (ResponseContent) responseSpecResult.getResults().get(Region.ALL);
                    if (content != null && content.getResultCode() == ResultCode.SUCCESS && content instanceof DeviceInfoResponse) {
                        DeviceInfoResponse deviceInfo = (DeviceInfoResponse) content;
                        short batteryLevel = deviceInfo.getBatteryLevel();
                        ChargingState chargingState = deviceInfo.getChargingState();
                        boolean isCharging;
                        // Only CHARGING counts. Every other charging state, including null, is
                        // stored as not charging.
                        if (chargingState == ChargingState.CHARGING) {
                            isCharging = true;
                        } else {
                            isCharging = false;
                        }
                        Logger.info("FindDeviceDetailView",
                                "send GET_DEVICE_INFO spec response success - batteryLevel : " + (int) batteryLevel
                                + " chargingBool : " + isCharging + " , charging" + chargingState);
                        LyrDeviceEntity entity = accessLyrDeviceDao(FindDeviceDetailView.this).findByDid(lyraDid);
                        // Creates a cache entry when this device has none yet, so the first reply
                        // still records battery data.
                        if (entity == null) {
                            entity = new LyrDeviceEntity(lyraDid);
                        }
                        // A reply proves the watch is reachable right now, so it is marked
                        // connected with a fresh timestamp.
                        entity.setIsConnect(Boolean.TRUE);
                        entity.setCharging(isCharging);
                        entity.setBatteryLevel(batteryLevel);
                        entity.setUpdateTimestamps(TimeUtils.currentTimestamp());
                        LyrDeviceStateManager.getInstance().updateDevice(entity);
                    }
                }

                @Override
                public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                    Logger.info("FindDeviceDetailView", "send GET_DEVICE_INFO spec response error - errorCode : " + errorCode);
                }
            });
        }
    }

    public final void requestCredentialConfirm(DialogInterface dialog, int which) {
        Account account = ExtraAccountManager.getXiaomiAccount(getContext());

        // Keeps the future so onDetachedFromWindow can cancel it. With a null activity the account
        // manager returns a KEY_INTENT instead of launching the UI. AccountIntentCallback then
        // starts it with request code 102.
        confirmCredentialsFuture =
                AccountManager
                        .get(getContext().getApplicationContext())
                        .confirmCredentials(
                                account,
                                LoginParams.createLoginBundle(),
                                null /* activity */,
                                new AccountIntentCallback(102), null /* handler */);
    }

    public final void unregisterBatteryReceiver() {
        // Both checks are needed. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (batteryMonitorRegistered && batteryReceiver != null) {
            getContext().unregisterReceiver(batteryReceiver);
            batteryMonitorRegistered = false;
            batteryReceiver = null;
        }
    }

    public final void onClearDataClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.debug("detail view clearDataContainer click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null) {
            // Comparing on the status value throws if the wipe status is null. "disable" means no
            // erase is active, so the erase flow starts directly.
            if (deviceWithComponent.getDevice().getWipeInfo().getStatus().equals("disable")) {
                startEraseData();
                return;
            }

            WipeExecutionStatus statusEnum = deviceWithComponent.getDevice().getWipeInfo().getExecutionInfo().getStatusEnum();
            // A switch on a null enum throws NullPointerException. States other than PENDING and
            // TIMEOUT do nothing on click.
            switch (statusEnum) {
                case PENDING:
                    // When the device supports contact, a pending erase reopens the erase screen.
                    // Otherwise an info-only dialog is shown.
                    if (deviceWithComponent.getDevice().getWipeInfo().getSupportContact()) {
                        startEraseData();
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setIcon(R.drawable.icon_dialog_pending_status)
                                .setIconSize(ScreenUtils.dp2px(getContext(), 54.0F), ScreenUtils.dp2px(getContext(), 54.0F))
                                .setTitle(R.string.erase_data_pending_dialog_title)
                                .setMessage(R.string.erase_data_pending_dialog_message)
                                .setPositiveButton(R.string.erase_data_timeout_dialog_positive_button, (dialog, which) -> doNothing(dialog, which))
                                .create().show();
                    }
                    break;
                // A timed-out erase offers two choices: cancel it, or confirm the account
                // credentials.
                case TIMEOUT:
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.erase_data_timeout_dialog_title)
                            .setMessage(R.string.erase_data_timeout_dialog_message)
                            .setPositiveButton(R.string.erase_data_timeout_dialog_positive_button, (d, w) -> cancelEraseData(d, w))
                            .setNegativeButton(R.string.erase_data_timeout_dialog_negative_button, (d, w) -> requestCredentialConfirm(d, w))
                            .create();
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    public void stopNoise(boolean accessoryNoise) {
        // Stop commands are sent only while a noise is in progress and the device supports
        // stopping. The flag is cleared either way.
        if (deviceWithComponent != null && inNoiseProgress && !lacksStopNoiseCommand()) {
            handler.removeCallbacksAndMessages(null);
            // Each device family has its own stop path. Phones and pads that are not iPhones use
            // the remote phone-noise call with false.
            if (DeviceExtensionsKt.isIphone(deviceWithComponent)) {
                NoiseBusiness.getInstance(Application.getCurrent()).doIPhoneNoise(deviceWithComponent.getDevice(), false);
            } else if (DeviceExtensionsKt.isAirPods(deviceWithComponent)) {
                NoiseBusiness.getInstance(Application.getCurrent()).stopAirPodsNoise(deviceWithComponent.getDevice());
            } else if (!DeviceExtensionsKt.isPhoneOrPad(deviceWithComponent)) {
                NoiseBusiness.getInstance(Application.getCurrent()).stopDeviceNoise(deviceWithComponent, accessoryNoise);
            } else {
                NoiseBusiness.getInstance(Application.getCurrent()).doRemotePhoneNoise(deviceWithComponent.getDevice(), false);
            }
            updateNoiseState(false);
        }
        inNoiseProgress = false;
    }

    public final void onEraseClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.debug("detail view historyListView click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null && actionCallback != null) {
            actionCallback.onDetailAction(deviceWithComponent.getDevice());
            if (deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(getContext()))) {
                StatTracker.getInstance().recordClick("click_own_device_location_history", getCommonStatParam());
            } else {
                StatTracker.getInstance().recordClick("click_family_device_location_history", getCommonStatParam());
            }
        }
    }

    public final void startTimerUpdate() {
        // Skips rescheduling when this device already owns the one-minute timer, so the period is
        // not restarted on every call.
        if (!deviceWithComponent.getDevice().getFid().equals(DeviceListBusiness.getInstance().getTimerUpdateDeviceFid())) {
            // The update period is 60,000 ms, one minute.
            DeviceListBusiness.getInstance().timerUpdateSingleDevice(deviceWithComponent.getDevice().getFid(), 1000 * 60);
        }
    }

    public void setOnViewActionListener(DeviceActionListener callback) {
        this.actionCallback = callback;
    }

    public final void applyNotSupportedCardColors() {
        if (!StyleUtils.isHyperMaterialSupported()) {
            noiseCard.setCardBackgroundColor(getResources().getColorStateList(R.color.noise_card_color_selector_not_support_hyper_material));
            locationCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            batteryCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            clearDataCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            bluetoothCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            deviceCardView.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            clearDataCard2.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
        }
    }

    public final void onDialogNegative(DialogInterface dialog, int which) {
        startOta();
    }

    public final void trackNovClick() {
        boolean isOwnerDevice = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
        Map<String, Object> params = new HashMap<>();
        params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
        params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceModel(deviceWithComponent));
        // The family event name uses different casing from the owner event name.
        StatTracker.getInstance().recordClick(isOwnerDevice ? "click_device_nov" : "CLICK_DEVICE_NOV_FAMILY", params);
    }

    public final boolean isKnownAddress(String address) {
        // Any string that matches none of the three placeholder messages counts as a real address.
        // A null address throws.
        return !(address.equals(getContext().getString(R.string.unknown_location)) ||
                address.equals(getContext().getString(R.string.cannot_found_location)) ||
                address.equals(getContext().getString(R.string.iphone_not_open_location)));
    }

    public final void onOtaCancelClick(DialogInterface dialog, int which) {
        // The OTA tracking label is read from divider2's tag, which must be set before this dialog
        // is shown.
        Util.trackOtaClick(deviceWithComponent.getDevice(), divider2.getTag().toString(), "CANCEL");
    }

    public final void trackRemoveClick() {
        Map<String, Object> params = new HashMap<>();
        params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
        params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceModel(deviceWithComponent));
        StatTracker.getInstance().recordClick("CLICK_DEVICE_REMOVE", params);
    }
}
