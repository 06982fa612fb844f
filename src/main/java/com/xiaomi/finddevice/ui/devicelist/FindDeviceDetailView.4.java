package com.xiaomi.finddevice.ui.devicelist;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ble.BleUtil;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.ota.OTABusiness;
import com.xiaomi.finddevice.coreserver.business.ota.Util;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAStepBean;
import com.xiaomi.finddevice.coreserver.business.smsLocate.SmsLocateBusiness;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LostModeInfo;
import com.xiaomi.finddevice.protocol.NoiseInfo;
import com.xiaomi.finddevice.protocol.SeparateNotifyInfo;
import com.xiaomi.finddevice.ui.FindDragContextView;

import app.device.common.AccountHelper;
import app.device.common.DeviceChannel;

import devicepair.state.IphoneStateManager;
import devicepair.state.LyrDeviceStateManager;
import devicepair.state.PairedDeviceStateManager;

import java.util.Map;

import app.proxy.Logger;

import miuix.appcompat.app.ProgressDialog;
import miuix.cardview.HyperCardView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import app.stat.StatTracker;

import app.bluetooth.AppPrefs;
import utils.DeviceFeatureConfig;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceNameUtils;

public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {
    public IosAppRunningTask fetchTask;
    public boolean inNoiseProgress;
    public int deviceLostState;
    public final int stateLost;
    public final int stateLostPending;
    public final int stateWiped;
    public final int stateWipePending;
    public final int stateWipeTimeout;
    public final long noiseWaitingDelay;
    public final Handler handler;
    public CompoundButton.OnCheckedChangeListener notifyCheckedListener;
    public SlidingSwitchCompat noiseSwitch;
    public View deviceInfoRow;
    public View actionSectionView;
    public View otaLayout;
    public View contentView;
    public TextView deviceTitleSubText;
    public HyperCardView deviceCardView;
    public View divider;
    public View actionView;
    public LinearLayout detailLayout;
    public HyperCardView lostModeCard;
    public TextView deviceName;
    public HyperCardView playNoiseCard;
    public ImageView actionIcon;
    public TextView actionTitle;
    public View playNoiseSpace;
    public LinearLayout actionLayout;
    public HyperCardView iphoneHintCard;
    public TextView lostNotifyText;
    public TextView lostNotifyStateText;
    public TextView bluetoothConnectLayout;
    public TextView onlineNotifyTitle;
    public TextView onlineHintText;
    public TextView descriptionText;
    public TextView hintText;
    public DeviceWithComponent deviceWithComponent;
    public DeviceListBusiness.DeviceDetailUpdateListener deviceDetailUpdateListener;
    public final PairedDeviceStateManager.ActiveListener activeListener;

    /**
     * Asks the paired-device service off the main thread whether the iOS app is running on the
     * given device, then reworks the detail views on the main thread once it answers.
     */
    public class IosAppRunningTask extends AsyncTask<Void, Void, Boolean> {
        public final String deviceId;

        public IosAppRunningTask(String str) {
            deviceId = str;
        }

        @Override
        public Boolean doInBackground(Void... voidArr) {
            try {
                boolean isIosAppRunning = PairedDeviceStateManager.getInstance()
                        .isIOSAppRunning(deviceId);
                if (isIosAppRunning) {
                    // Marks the iPhone active only on a positive answer; a negative answer leaves
                    // the state manager as it was rather than marking it inactive.
                    IphoneStateManager.getInstance().onActiveChanged(deviceId, true);
                }
                return isIosAppRunning;
            } catch (RemoteException e) {
                Logger.e("isIOSAppRunning happen exception: " + e);
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean bool) {
            Logger.i("isIOSAppRunning finish: " + bool);
            // Only a positive result changes the view; false covers both an iOS app that is not
            // running and a RemoteException in the background step, so neither case alters the
            // views.
            if (bool) {
                FindDeviceDetailView.restoreViewStates(FindDeviceDetailView.this);
                FindDeviceDetailView.refreshNoiseViews(FindDeviceDetailView.this);
                FindDeviceDetailView.getSectionCard(FindDeviceDetailView.this).setVisibility(GONE);
            }
        }
    }

    /**
     * Shows or hides the iPhone hint, noise and notify views for the current device; oldDevice is
     * the previous value and may be null, which counts as a change.
     */
    public final void refreshDeviceInfo(DeviceWithComponent oldDevice) {
        if (deviceWithComponent.getDevice().getDeviceType().equals("apple_iphone")) {
            String trustedDeviceLyraDid = DeviceChannel.getTrustedDeviceId(getContext());
            AppleDeviceInfo appleInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
            Logger.i("updateIphoneInfo, selfLyraId is " + trustedDeviceLyraDid + " appleDeviceInfo is " + appleInfo);
            // With no Apple info there is nothing to hint at, so the active listener is dropped
            // and the views are left as they are.
            if (appleInfo == null) {
                PairedDeviceStateManager.getInstance().removeActiveListener(activeListener);
                return;
            } else if (!TextUtils.isEmpty(trustedDeviceLyraDid)
                    && trustedDeviceLyraDid.equals(appleInfo.getConnectDeviceLyraDid())
                    && (!LyrDeviceStateManager.getInstance().isLyraSwitchOn() || LyrDeviceStateManager.getInstance().isSupportFindIphone())) {
                // Only rebuild the iPhone hint when the device or its connected Lyra device changed
                if (oldDevice == null || oldDevice.getDevice().getAppleDeviceInfo() == null
                        || !oldDevice.getDevice().getFid().equals(deviceWithComponent
                        .getDevice().getFid())
                        || !trustedDeviceLyraDid.equals(oldDevice.getDevice()
                        .getAppleDeviceInfo().getConnectDeviceLyraDid())) {
                    final String selfDeviceName = DeviceListBusiness
                            .getInstance()
                            .getSelfDeviceName();
                    iphoneHintCard.setVisibility(VISIBLE);
                    bluetoothConnectLayout
                            .setText(String.format(
                                    getResources().getString(R.string.iphone_bluetooth_not_connect),
                                    selfDeviceName
                            ));
                    PairedDeviceStateManager.getInstance().addActiveListener(activeListener);
                    deviceCardView.setVisibility(VISIBLE);
                    divider.setVisibility(GONE);
                    lostNotifyText.setText(getContext()
                            .getString(R.string.lost_notify_to_some_device, selfDeviceName));
                    if ("child_watch".equals(deviceWithComponent.getDevice().getDeviceType())) {
                        playNoiseCard.setVisibility(GONE);
                        playNoiseSpace.setVisibility(GONE);
                    } else {
                        playNoiseCard.setVisibility(VISIBLE);
                        playNoiseSpace.setVisibility(VISIBLE);
                    }
                    // Controls are dimmed until the background check reports the iOS app running;
                    // its onPostExecute restores them.
                    resetPlayControls();
                    dimLostNotifyViews();
                    // Each rebuild starts a new task; the earlier fetchTask is replaced but not
                    // cancelled, so its result can still arrive and restore the views.
                    fetchTask = new IosAppRunningTask(appleInfo.getDeviceLyraDid());
                    fetchTask.execute();
                }
            } else {
                playNoiseSpace.setVisibility(GONE);
                playNoiseCard.setVisibility(GONE);
                iphoneHintCard.setVisibility(GONE);
                PairedDeviceStateManager.getInstance().removeActiveListener(activeListener);
            }
        } else {
            // Devices other than iPhones always get full-alpha, enabled controls here.
            resetViewStates();
            if ("child_watch".equals(deviceWithComponent.getDevice().getDeviceType())) {
                playNoiseCard.setVisibility(GONE);
                playNoiseSpace.setVisibility(GONE);
            } else {
                playNoiseCard.setVisibility(VISIBLE);
                playNoiseSpace.setVisibility(VISIBLE);
            }
            iphoneHintCard.setVisibility(GONE);
            PairedDeviceStateManager.getInstance().removeActiveListener(activeListener);
        }
    }

    /**
     * Plays or stops a noise over Bluetooth; with Bluetooth off it only shows a toast and changes
     * no state.
     */
    public final void toggleBluetoothNoise() {
        if (BleUtil.isBluetoothNotOpen(getContext())) {
            Toast.makeText(getContext(), getContext().getText(R.string.bluetooth_not_open),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        inNoiseProgress = true;
        boolean isOn = playNoiseCard.isActivated();
        // When the device cannot be told to stop, a tap on an active card is ignored, though
        // inNoiseProgress has already been set to true.
        if (lacksStopNoiseCommand() && isOn) {
            return;
        }
        if (isOn) {
            setNoiseActivated(true);
            NoiseBusiness.getInstance(Application.getCurrent())
                    .stopDeviceNoise(deviceWithComponent, false);
        } else {
            setNoiseActivated(false);
            // If no start confirmation has changed the view within 5 seconds, the status falls
            // back to the waiting text.
            handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    getPlayStatusView(FindDeviceDetailView.this).
                            setText(getContext().getText(R.string.play_audio_status_waiting));
                    onNoiseWaiting(FindDeviceDetailView.this);
                }
            }, 5000L);
            NoiseBusiness.getInstance(
                    Application.getCurrent())
                    .doLryDeviceNoise(deviceWithComponent);
        }
        // Clears the in-progress flag after 60 seconds whatever the outcome, so a lost reply
        // cannot leave the control locked.
        handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                setNoiseInProgress(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }

    public final void registerListeners() {
        deviceDetailUpdateListener.setFid(deviceWithComponent.getDevice().getFid());
        DeviceListBusiness.getInstance().setDeviceDetailUpdateListener(deviceDetailUpdateListener);
        NoiseBusiness.getInstance(Application.getCurrent()).addListener(this);
    }

    /**
     * The fixed "7" and true are passed through to doLocalPhoneNoise as given.
     */
    public final void startLocalPhoneNoise() {
        NoiseBusiness.getInstance(Application.getCurrent())
                .doLocalPhoneNoise(
                        DeviceDataManager.INSTANCE.getUserNameFromUserId(deviceWithComponent.getDevice().getUserId()),
                        DeviceNameUtils.getDeviceName3(deviceWithComponent),
                        "7",
                        true
                );
    }

    /**
     * Works out deviceLostState from the lost and wipe info; devices that are neither pad/phone
     * nor mi_tag hide the lost section and keep their previous state.
     */
    public final void updateLostState(FDevice fDevice) {
        String str;
        String str2 = "";
        String str3;
        if (fDevice.isPadOrPhone()) {
            this.lostModeCard.setVisibility(View.VISIBLE);
            this.actionSectionView.setVisibility(View.VISIBLE);
        } else if (!fDevice.getDeviceType().equals("mi_tag")) {
            this.lostModeCard.setVisibility(View.GONE);
            this.actionSectionView.setVisibility(View.GONE);
            return;
        } else {
            this.lostModeCard.setVisibility(View.VISIBLE);
            this.actionSectionView.setVisibility(View.GONE);
        }
        // The device running this app gets no lost-mode details about itself.
        if (fDevice.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
            this.deviceInfoRow.setVisibility(View.GONE);
            this.contentView.setVisibility(View.GONE);
            return;
        }
        this.deviceInfoRow.setVisibility(View.VISIBLE);
        String status = fDevice.getStatus();
        // A non-phone without lost info counts as normal (1).
        if (fDevice.getLostInfo() == null && !fDevice.isPadOrPhone()) {
            deviceLostState = 1;
            updateClearDataStatus();
            return;
        }
        LostModeInfo lostInfo = fDevice.getLostInfo();
        if (lostInfo == null || fDevice.getLostInfo().getExecutionInfo() == null) {
            str = "";
        } else {
            str = fDevice.getLostInfo().getExecutionInfo().getExecutionStatus();
        }
        // When wipe info or its execution info is missing, both wipe strings stay "", so none of
        // the wipe branches can match.
        if (fDevice.getWipeInfo() == null || fDevice.getWipeInfo().getExecutionInfo() == null) {
            str3 = "";
        } else {
            str2 = fDevice.getWipeInfo().getStatus();
            str3 = fDevice.getWipeInfo().getExecutionInfo().getExecutionStatus();
        }
        // Checks run in priority order: a disabled wipe on a device that is not lost, then wipe
        // success, pending and timeout (4, 5, 6), then lost success and pending (2, 3); anything
        // else is 1. A device that is lost while its wipe is disabled goes on to the lost checks.
        if (str2.equals("disable") && !status.equals("lost")) {
            deviceLostState = 1;
        } else if (str2.equals("enable") && str3.equals("success")) {
            deviceLostState = 4;
        } else if (str2.equals("enable") && str3.equals("pending")) {
            deviceLostState = 5;
        } else if (str2.equals("enable") && str3.equals("timeout")) {
            deviceLostState = 6;
        } else if (status.equals("lost") && str.equals("success")) {
            deviceLostState = 2;
        } else if (status.equals("lost") && str.equals("pending")) {
            deviceLostState = 3;
        } else {
            deviceLostState = 1;
        }
        updateClearDataStatus();
    }

    /**
     * Two dialogs are used: progressDialog2 shows while connecting and installing, and
     * progressDialog shows percent progress from 0 to 100 during the transfer.
     */
    public final void startOta() {
        // Flag 128 keeps the screen on during the update; every error or finish path clears it
        // again.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().addFlags(128);
        }
        final ProgressDialog progressDialog2 = new ProgressDialog(getContext());
        progressDialog2.setMessage(getContext()
                .getString(R.string.ota_connect_start));
        progressDialog2.setCancelable(false);
        progressDialog2.show();
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.ota_dialog_title));
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        Logger.i("FindDeviceDetailView", "OTABusiness otaRl click startOTA");
        // getTag() must be set on otaLayout before this runs, or toString throws.
        Util.trackOtaClick(deviceWithComponent.getDevice(), this.otaLayout.getTag().toString(), "OK");
        OTABusiness.getInstance().startOTA(deviceWithComponent.getDevice(), getContext(), new Mission.MissionStateListener() {
            // Picks which failure text the error toast uses: connect failure before OTA_START
            // arrives, update failure after it.
            public boolean otaStarted = false;

            public final void onErrorUi(ErrorEvent errorEvent, ProgressDialog otaDialog, ProgressDialog connectDialog) {
                String str;
                if (otaStarted) {
                    str = new StringBuilder().append(getContext().getString(R.string.ota_failed))
                            .append(errorEvent != null ? Integer.valueOf(errorEvent.code) : null).toString();
                } else {
                    str = new StringBuilder().append(getContext().getString(R.string.ota_connect_failed))
                            .append(errorEvent != null ? Integer.valueOf(errorEvent.code) : null).toString();
                }
                Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionError progressDialog.dismiss");
                otaDialog.dismiss();
                connectDialog.dismiss();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).getWindow().clearFlags(128);
                }
            }

            public final void onFinishUi(ProgressDialog otaDialog, ProgressDialog connectDialog) {
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionFinish progressDialog.dismiss");
                otaDialog.dismiss();
                connectDialog.dismiss();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).getWindow().clearFlags(128);
                }
            }

            // Failed steps are ignored here; errors come through onMissionError. The step strings
            // must match those OTABusiness sends.
            public final void onStepUi(Object obj, ProgressDialog connectDialog, ProgressDialog otaDialog) {
                OTAStepBean bean = (OTAStepBean) obj;
                if (bean.isSuccess) {
                    if (bean.step.equals("OTA_START")) {
                        otaStarted = true;
                        connectDialog.dismiss();
                        otaDialog.show();
                    } else if (bean.step.equals("OTA_PROGRESS")) {
                        otaDialog.setProgress(bean.getProgress());
                    } else if (bean.step.equals("OTA_INSTALLING")) {
                        otaDialog.dismiss();
                        connectDialog.setMessage(getContext().getString(R.string.ota_dialog_title_install));
                        connectDialog.show();
                    } else if (bean.step.equals("OTA_NO_NEED") || bean.step.equals("OTA_FINISH")) {
                        Toast.makeText(getContext(), getContext().getString(R.string.ota_finish),
                                Toast.LENGTH_LONG).show();
                        getOtaView(FindDeviceDetailView.this).setVisibility(GONE);
                        updateFirmwareVersion(FindDeviceDetailView.this, bean.getVersion());
                    }
                }
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionError " + errorEvent);
                // Mission callbacks may arrive on another thread, so all dialog work is posted to
                // the detail handler.
                getDetailHandler(FindDeviceDetailView.this).post(() -> onErrorUi(errorEvent, progressDialog, progressDialog2));
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object obj) {
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionFinish " + obj);
                getDetailHandler(FindDeviceDetailView.this).post(() -> onFinishUi(progressDialog, progressDialog2));
            }

            @Override
            public void onSendWorkData(Mission mission, Task task, Object obj) {
                Logger.i("FindDeviceDetailView", "OTABusiness onSendWorkData " + obj);
                if (obj instanceof OTAStepBean) {
                    getDetailHandler(FindDeviceDetailView.this).post(() -> onStepUi(obj, progressDialog2, progressDialog));
                }
            }
        });
    }

    /**
     * Records the send time for this fid before refreshing, so the refreshed view can use the new
     * timestamp.
     */
    public final void sendSmsLocate(Map map, DialogInterface dialogInterface, int which) {
        SmsLocateBusiness.getInstance(Application.getCurrent())
                .sendSmsLocateCommand(deviceWithComponent.getDevice());
        AppPrefs.setUserMessageLocationTime(Application.getCurrent(),
                deviceWithComponent.getDevice().getFid(), System.currentTimeMillis());
        updateDeviceInfo(deviceWithComponent);
        map.put("click_element", "location_now");
        StatTracker.getInstance().recordClick("click_send_message_dialog", map);
    }

    public final void updateTitle() {
        String str = DeviceNameUtils.getDeviceName3(deviceWithComponent);
        // Component "0" is the main device; for any other component the title combines the
        // component name with the main device's name.
        if (!deviceWithComponent.getComponentId().equals("0")) {
            str = getContext().getString(R.string.component_title,
                    DeviceNameUtils.getDeviceName3(deviceWithComponent),
                    DeviceNameUtils.getDeviceName3(DeviceExtensionsKt
                            .toDeviceWithComponent(DeviceExtensionsKt.toFDevice(deviceWithComponent),
                                    "0")));
        }
        // Devices of another account are titled with the owner's name.
        if (!deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()))) {
            str = getContext().getString(R.string.belong_to,
                    DeviceDataManager.INSTANCE.getUserNameFromUserId(
                            deviceWithComponent.getDevice().getUserId()),
                    str
            );
        }
        deviceName.setText(str);
        // The same text goes into both the title and the subtitle.
        deviceTitleSubText.setText(str);
    }

    public final void toggleRemotePhoneNoise() {
        inNoiseProgress = true;
        boolean isOn = playNoiseCard.isActivated();
        if (lacksStopNoiseCommand() && isOn) {
            return;
        }
        // Unlike the Bluetooth path, the card state passed here is the current one, and the
        // command asks for the opposite state (!isOn).
        setNoiseActivated(isOn);
        NoiseBusiness.getInstance(getContext()).
                doRemotePhoneNoise(deviceWithComponent.getDevice(), !isOn);
        if (!isOn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayStatusView(FindDeviceDetailView.this).
                            setText(getContext().getText(R.string.play_audio_status_waiting));
                    onNoiseWaiting(FindDeviceDetailView.this);
                }
            }, 5000L);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNoiseInProgress(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }

    /**
     * Brings the noise UI in line with the server state; a missing component or noise info leaves
     * it unchanged.
     */
    public final void syncNoiseState() {
        long noiseDuration;
        ComponentInfo info = DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent);
        NoiseInfo noise = (info == null) ? null : info.getNoiseInfo();
        if (noise != null) {
            if ("playing".equals(noise.getNoiseStatus())) {
                long calculateDuration = NoiseBusiness.getInstance(Application
                        .getCurrent())
                        .calculateDuration(noise.getEndTime());
                String fidOrDid = DeviceExtensionsKt.getFidOrDid(deviceWithComponent);
                // A negative duration from calculateDuration falls back to a full 60 seconds.
                if (calculateDuration >= 0) {
                    noiseDuration = calculateDuration;
                } else {
                    noiseDuration = 60000L;
                }
                onStartNoise(fidOrDid, noiseDuration);
            } else if ("stopped".equals(noise.getNoiseStatus())) {
                onFinishNoise(DeviceExtensionsKt.getFidOrDid(deviceWithComponent));
            }
        }
    }

    public final void resetViewStates() {
        actionView.setEnabled(true);
        actionIcon.setAlpha(1.0F);
        actionTitle.setAlpha(1.0F);
        lostNotifyText.setAlpha(1.0F);
        lostNotifyStateText.setAlpha(1.0F);
    }

    /**
     * The notify listener is detached first so the setChecked calls below do not fire it as if the
     * user had tapped.
     */
    public final void updateNotifySettings() {
        boolean isEnable;
        this.actionView.setVisibility(View.VISIBLE);
        this.noiseSwitch.setOnCheckedChangeListener(null);
        // Online notify applies to tags, watches and bands, and to earphones only in full mode on
        // the main account owned by the signed-in user.
        if (this.deviceWithComponent.getDevice().getDeviceType().equals("mi_tag") ||
                this.deviceWithComponent.getDevice().getDeviceType().equals("mi_watch") ||
                this.deviceWithComponent.getDevice().getDeviceType().equals("mi_band") ||
                (this.deviceWithComponent.getDevice().getDeviceType().equals("mi_earphones") &&
                        this.deviceWithComponent.getDevice().getAccessoryDeviceInfo().isFullMode() &&
                        this.deviceWithComponent.getDevice().getAccessoryDeviceInfo()
                                .getMiEarphonesInfo().isMainAccount() &&
                        this.deviceWithComponent.getDevice().getUserId().equals(AccountHelper
                                .getAccountName(Application.getCurrent())))) {
            boolean z = LostNotifyBusiness.getInstance().getDeviceOnlineNotifyState(
                    this.deviceWithComponent.getDevice(), this.deviceWithComponent.getComponentId());
            Logger.i(deviceWithComponent.getDevice().getFid() +
                    " deviceOnlineNotifyState" + z);
            boolean deviceLostNotifyState = LostNotifyBusiness.getInstance()
                    .getDeviceLostNotifyState(this.deviceWithComponent.getDevice(),
                            this.deviceWithComponent.getComponentId());
            this.noiseSwitch.setChecked(z);
            this.lostNotifyText.setText(this.getContext()
                    .getString(R.string.lost_notify_to_some_device,
                            DeviceListBusiness.getInstance().getSelfDeviceName()
                    ));
            if (deviceLostNotifyState) {
                this.lostNotifyStateText.setText(this.getContext()
                        .getString(R.string.tab_mine_setting_find_setting_open_status));
            } else {
                this.lostNotifyStateText.setText(this.getContext()
                        .getString(R.string.tab_mine_setting_find_setting_close_status));
            }
            // The switch stays usable when notify is already on or the device is not near;
            // otherwise it is forced off and a tap shows a toast.
            if (z || !LostNotifyBusiness.getInstance()
                    .deviceIsNear(deviceWithComponent.getDevice(),
                            deviceWithComponent.getComponentId())) {
                this.divider.setVisibility(View.VISIBLE);
                this.noiseSwitch.setEnabled(true);
                this.noiseSwitch.setOnCheckedChangeListener(notifyCheckedListener);
                this.divider.setOnClickListener(view -> toggleNoiseSwitch(view));
                this.onlineNotifyTitle.setAlpha(1.0F);
                this.onlineHintText.setAlpha(1.0F);
            } else {
                this.noiseSwitch.setEnabled(false);
                this.noiseSwitch.setChecked(false);
                this.divider.setClickable(false);
                this.divider.setVisibility(View.VISIBLE);
                this.divider.setOnClickListener(view -> showNearNotOpenToast(view));
                this.onlineNotifyTitle.setAlpha(0.6F);
                this.onlineHintText.setAlpha(0.6F);
            }


            // With the feature config disabled, the card is hidden for tags and earphones.
            if (!DeviceFeatureConfig.instance.isEnabled() && (this.deviceWithComponent
                    .getDevice().getDeviceType().equals("mi_tag") ||
                    this.deviceWithComponent.getDevice().getDeviceType().equals("mi_earphones"))) {
                this.deviceCardView.setVisibility(View.GONE);
            } else {
                this.deviceCardView.setVisibility(View.VISIBLE);
            }
        } else {
            this.deviceCardView.setVisibility(View.GONE);
        }
        // Runs after the branches above, so an Apple connection always shows the card and replaces
        // the lost-notify status; missing separate info counts as disabled.
        if (isConnectedToAppleDevice()) {
            this.deviceCardView.setVisibility(View.VISIBLE);
            this.divider.setVisibility(View.GONE);
            SeparateNotifyInfo info = DeviceDataManager.getDeviceSeparateInfo(deviceWithComponent.getDevice().getFid());
            if (info != null) {
                isEnable = info.isEnable();
            } else {
                isEnable = false;
                Logger.w("DeviceSeparateInfo is null for fid=" + deviceWithComponent.getDevice().getFid());
            }
            this.lostNotifyStateText.setText(this.getContext().getString(isEnable ? R.string.tab_mine_setting_find_setting_open_status : R.string.tab_mine_setting_find_setting_close_status));
        }
        // Watches and bands never show the divider, overriding any earlier setting.
        if (DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
            divider.setVisibility(View.GONE);
        }
    }
}
