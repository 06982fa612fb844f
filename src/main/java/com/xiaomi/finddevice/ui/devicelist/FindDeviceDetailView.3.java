package com.xiaomi.finddevice.ui.devicelist;

import ble.BleUtil;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.device.SelfDeviceLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HaversineDistance;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseDialogUtils;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.refresh.RefreshBusiness;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.ui.FindDragContextView;
import com.xiaomi.finddevice.ui.FindMainActivity;
import androidx.annotation.Nullable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.cardview.HyperCardView;

import app.bluetooth.DeviceFidManager;
import app.bluetooth.AppPrefs;

import app.proxy.Logger;

import bottomsheet.BottomSheetModalUIHelper;
import bottomsheet.BottomSheetConfig;

import app.device.common.AccountHelper;
import app.device.common.AddressUtil;
import app.command.IotCmdManager;

import network.NetworkUtils;

public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {
    public TextView nameText;
    public TextView findLabel;
    public TextView batteryText;
    public HyperCardView locationCard;
    public DeviceWithComponent deviceWithComponent;
    public TextView lockButton;
    public View panelView;
    public DeviceActionListener actionCallback;
    public boolean inNoiseProgress;
    public View divider2;
    public LinearLayout actionLayout;
    public TextView distanceText;
    public ProgressBar locatingProgress;
    public ImageView batteryIcon;
    public ViewGroup batteryContainer;
    public TextView navigateText;
    public ImageView navigationIcon;
    public int displayState;
    public LinearLayout contentLayout;
    public LinearLayout controlContainer;
    public View footerView;
    public TextView addressText;
    public TextView hintText;
    public LinearLayout actionsLayout;
    public TextView addressText2;
    public HyperCardView noiseCard;
    public ImageView noiseIcon;
    public ProgressBar loadingBar;
    public final int cardPaddingBottom;
    public final int cardPaddingTop;
    public long lastLogTime;
    public String currentComponentId;
    public long lastLocateTime;
    public boolean refreshing;
    public final Handler handler;
    public boolean firmwareUpdated;

    public interface DeviceActionListener {
        void onDetailAction(FDevice device);

        void onDetailRefresh(FDevice device);

        void onDetailRemove(FDevice device);

        boolean onDetailToggle(boolean show, boolean forceRefresh);
    }

    @SuppressLint("SetTextI18n")
    public final void setBatteryStatus(int level, boolean isCharging, boolean hasData) {
        if (hasData) {
            batteryContainer.setVisibility(VISIBLE);
            batteryText.setText(Integer.toString(level));
            // In night mode the text is white only while charging; in day mode it is always white.
            int currentNightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                if (isCharging) {
                    batteryText.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    batteryText.setTextColor(Color.parseColor("#020202"));
                }
            } else {
                batteryText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            int iconResId;
            // Icons step in tens: each level from its lower bound up to the next one, e.g. 72
            // gives the 70 icon; anything below 15 gets the 10 icon, and a negative level while
            // charging falls through to the non-charging branch.
            if (level >= 95 && isCharging) {
                iconResId = R.drawable.battery_charge_100;
            } else if (level >= 85 && isCharging) {
                iconResId = R.drawable.battery_charge_90;
            } else if (level >= 75 && isCharging) {
                iconResId = R.drawable.battery_charge_80;
            } else if (level >= 65 && isCharging) {
                iconResId = R.drawable.battery_charge_70;
            } else if (level >= 55 && isCharging) {
                iconResId = R.drawable.battery_charge_60;
            } else if (level >= 45 && isCharging) {
                iconResId = R.drawable.battery_charge_50;
            } else if (level >= 35 && isCharging) {
                iconResId = R.drawable.battery_charge_40;
            } else if (level >= 25 && isCharging) {
                iconResId = R.drawable.battery_charge_30;
            } else if (level >= 15 && isCharging) {
                iconResId = R.drawable.battery_charge_20;
            } else if (level >= 0 && isCharging) {
                iconResId = R.drawable.battery_charge_10;
            } else if (level >= 95) {
                iconResId = R.drawable.battery_100;
            } else if (level >= 85) {
                iconResId = R.drawable.battery_90;
            } else if (level >= 75) {
                iconResId = R.drawable.battery_80;
            } else if (level >= 65) {
                iconResId = R.drawable.battery_70;
            } else if (level >= 55) {
                iconResId = R.drawable.battery_60;
            } else if (level >= 45) {
                iconResId = R.drawable.battery_50;
            } else if (level >= 35) {
                iconResId = R.drawable.battery_40;
            } else if (level >= 25) {
                iconResId = R.drawable.battery_30;
            } else if (level >= 15) {
                iconResId = R.drawable.battery_20;
            } else {
                iconResId = R.drawable.battery_10;
            }
            batteryIcon.setImageResource(iconResId);
        } else {
            batteryContainer.setVisibility(View.GONE);
        }
    }

    public final void disableLocationCard() {
        locationCard.setEnabled(false);
        navigationIcon.setAlpha(0.4f);
        navigateText.setAlpha(0.4f);
    }

    public final void onRingClick(View v) {
        if (isBusy()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(Application.getCurrent())) {
            Toast.makeText(Application.getCurrent(), R.string.error_network, Toast.LENGTH_SHORT).show();
        } else {
            // Any noise still playing is stopped before the rename sheet opens.
            if (inNoiseProgress) {
                stopNoise(false);
            }
            // The host context must be FindMainActivity, or this cast fails.
            BottomSheetModalUIHelper helper = ((FindMainActivity) this.getContext()).getBottomSheetHelper();
            if (helper != null) {
                helper.orderStartBottomSheet(new BottomSheetConfig.Builder(new TagRenameView(this.getContext(), this.deviceWithComponent.getDevice(), c -> this.updateComponent(c)), "TagRenameView")
                        .setInitialState(3).setDragHandleViewEnabled(false).setDraggable(false).build());
            }
        }
    }

    public final void updateLocationText(String detailInfo, String dateInfo) {
        long userMessageLocateTime = AppPrefs.getUserMessageLocationTime(Application.getCurrent(), deviceWithComponent.getDevice().getFid());
        long currentTime = System.currentTimeMillis();
        LocationInfo latestLocationInfo = AddressUtil.getLatestLocation(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent));
        long clientUpdateTime = latestLocationInfo != null ? latestLocationInfo.getClientUpdateTime() : Long.MAX_VALUE;
        // The wait only applies when the newest known location predates the message-locate
        // request; with no location the update time is Long.MAX_VALUE, so this branch is skipped.
        if (clientUpdateTime < userMessageLocateTime) {
            long diffTime = currentTime - userMessageLocateTime;
            // Show the locating spinner for whatever is left of an 8-second window after the
            // user's message-locate request, e.g. requested 3000 ms ago gives 5000 ms; past 8 s
            // nothing is shown.
            if (diffTime < 8000L) {
                showLocatingState(8000L - diffTime);
            }
        }
        addressText.setText(detailInfo);

        // The date line, map click and normal card state are only used when there is a date, a
        // known address and a latest location; otherwise the card is disabled and its click
        // listener cleared.
        if (dateInfo != null && isKnownAddress(detailInfo) && latestLocationInfo != null) {
            this.addressText2.setVisibility(View.VISIBLE);
            addressText2.setText(dateInfo);
            addressText.setTextColor(getResources().getColor(R.color.device_detail_info_text_color));
            batteryIcon.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            restoreCardState();
            locationCard.setOnClickListener(v -> this.openLocationMap(latestLocationInfo, v));
        } else {
            this.addressText2.setVisibility(View.GONE);
            disableLocationCard();
            locationCard.setOnClickListener(null);
        }
        long interval = System.currentTimeMillis() - lastLocateTime;
        // A new locating cycle may start only the first time or once more than 59 s have passed
        // since the last one, so repeated updates while locating do not restart the spinner and
        // its timeout.
        boolean flag = lastLocateTime == 0 || interval > 59000L;
        boolean locating = deviceWithComponent.getDevice().isLocating();
        if (locating && isKnownAddress(detailInfo) && flag) {
            locatingProgress.setVisibility(View.VISIBLE);
            // Drop any earlier message 2 before rescheduling, so only one 10-second timeout is
            // pending.
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(2, 10000L);
            lastLocateTime = System.currentTimeMillis();
        } else if (lastLocateTime != 0 && interval > 10000L) {
            locatingProgress.setVisibility(View.GONE);
        } else if (!locating) {
            locatingProgress.setVisibility(View.GONE);
        }
    }

    public final void resetPlayControls() {
        // Controls are only reset when no noise is running.
        if (!inNoiseProgress) {
            noiseIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            noiseCard.setClickable(false);
            noiseIcon.setAlpha(0.4f);
            nameText.setAlpha(0.4f);
            findLabel.setAlpha(0.4f);
        }
    }

    public final void onBackViewClick(View v) {
        if (!isBusy()) {
            Logger.info("detail view backView click " + ((deviceWithComponent == null) ? "null" : deviceWithComponent.getDevice().getFid()));
            if (this.deviceWithComponent != null) {
                // Leaving the detail view stops a running noise; otherwise only the BLE channel is
                // closed.
                if (inNoiseProgress) {
                    stopNoise(true);
                } else {
                    disconnectBleChannelIfNotInNoise();
                }

                if (actionCallback != null) {
                    actionCallback.onDetailToggle(false, false);
                }
            }
        }
    }

    public final void updateDeviceDistance(String detailInfo) {
        LocationResult selfLocation = SelfDeviceLocationBusiness.getInstance().getLocation();

        if (selfLocation != null && isKnownAddress(detailInfo)) {
            GpsInfo gpsInfo = AddressUtil.getGpsInfoByCoordinate(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent), selfLocation.coordinate);
            // Without a GPS fix for the current component there is nothing to measure against, so
            // the distance is cleared.
            if (gpsInfo == null) {
                distanceText.setText("");
                return;
            }

            double distance = HaversineDistance.calculateDistance(
                    selfLocation.lat,
                    selfLocation.lng,
                    gpsInfo.getLatitude(),
                    gpsInfo.getLongitude()
            );

            Logger.debug((Object) ("updateDeviceDistance distance:" + distance));
            String distanceStr;
            // Below 1 km the distance is shown in whole metres, e.g. 0.4567 km gives 456 m; under
            // 20 m the "nearby" text replaces it.
            if (distance < 1) {
                distanceStr = getResources().getQuantityString(
                        R.plurals.find_device_detail_distance_range_m,
                        (int) (distance * 1000),
                        (int) (distance * 1000)
                );
                if ((int) (distance * 1000) < 20) {
                    distanceStr = getResources().getString(R.string.find_device_detail_nearby);
                }
            } else {
                // From 1 km up, the plural form comes from the truncated kilometre count while the
                // text uses one decimal rounded half-up, e.g. 2.35 km gives "2.4" with quantity 2.
                distanceStr = getResources().getQuantityString(R.plurals.find_device_detail_distance_range_km, (int) distance, (new DecimalFormat("#.#") {
                    {
                        this.setRoundingMode(RoundingMode.HALF_UP);
                    }
                }).format(distance));
            }

            distanceText.setText(distanceStr);
            distanceText.setVisibility(VISIBLE);
        } else {
            distanceText.setText("");
        }
    }


    public final void onDeviceRefreshed(FDevice device) {
        resetRefreshState(device);
    }

    public void updateDeviceInfo(@Nullable DeviceWithComponent deviceWithComponent) {
        DeviceWithComponent oldDevice = this.deviceWithComponent;

        if (deviceWithComponent == null) {
            return;
        } else if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The same device means the same fid and the same component id as the one on screen; a
            // change in either is treated as a switch to another device.
            boolean isSameDevice = (this.deviceWithComponent != null &&
                    deviceWithComponent.getDevice().getFid().equals(this.deviceWithComponent.getDevice().getFid()) &&
                    deviceWithComponent.getComponentId().equals(this.currentComponentId));

            long currentTime = System.currentTimeMillis();
            // Log at most once every 3 s, since this method can be called often.
            if ((currentTime - this.lastLogTime) > 3000L) {
                String compId = deviceWithComponent.getComponentId();
                String shortInfo = deviceWithComponent.getDevice().simpleString();
                Logger.info("PCF_ updateDeviceInfo ComponentId:" + compId + " , " + shortInfo + " isSameDevice: " + isSameDevice);
                this.lastLogTime = currentTime;
            }

            if (!isSameDevice) {
                // Stop any noise started for the previous device before switching, so it does not
                // go on for the new one.
                if (this.deviceWithComponent != null) {
                    stopNoise(false);
                }

                // Remove every pending handler task of the previous device (timeouts, waiting
                // texts) before taking the new one.
                handler.removeCallbacksAndMessages(null);
                this.currentComponentId = deviceWithComponent.getComponentId();
                this.deviceWithComponent = deviceWithComponent;

                syncNoiseState();
                divider2.setVisibility(GONE);

                firmwareUpdated = false;
            } else {
                // For the same device keep the current component id and take only the fresh device
                // data.
                this.deviceWithComponent = new DeviceWithComponent(this.deviceWithComponent.getComponentId(), deviceWithComponent.getDevice());
            }

            startTimerUpdate();

            updateLostState(this.deviceWithComponent.getDevice());
            checkShowMessageLocation(this.deviceWithComponent);
            registerListeners();
            updatePreciseCardByNear(this.deviceWithComponent);
            updateTitle();
            updateBatteryWarning();
            updateNotifySettings();
            updateActionButtons();
            updateAccessoryViews();
            updateRemoveLabels();
            updateLocationInfo();
            // The device shown before this call is passed on so the refresh can compare it with
            // the new one.
            refreshDeviceInfo(oldDevice);
            adjustExtraInfoLayout();
            return;
        } else {
            post(() -> this.updateComponentCard(deviceWithComponent));
            return;
        }
    }

    public final void doAirpodsNoise() {
        inNoiseProgress = true;
        boolean isActivated = noiseCard.isActivated();
        // When the card is already active but the device has no stop-noise command, nothing is
        // done.
        boolean stopFirst = lacksStopNoiseCommand() && isActivated;
        if (stopFirst) {
            return;
        }
        // An active card means a noise is playing, so this click stops it.
        if (isActivated) {
            setNoiseActivated(true);
            NoiseBusiness.getInstance(Application.getCurrent()).stopAirPodsNoise(deviceWithComponent.getDevice());
        } else {
            boolean airpodsConnect = NoiseBusiness.getInstance(Application.getCurrent()).isAirpodsConnect(deviceWithComponent.getDevice());
            Logger.info("FindDeviceDetailView", "doAirpodsNoise, connect: " + airpodsConnect);
            if (airpodsConnect) {
                // AirPods that are connected may be in the user's ears, so a reminder dialog must
                // be confirmed before the noise starts.
                NoiseDialogUtils.showNoiseRemindDialog(getContext(), new NoiseDialogUtils.OnConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        FindDeviceDetailView.notifyNoiseActivated(FindDeviceDetailView.this, false);
                        NoiseBusiness.getInstance(Application.getCurrent())
                                .doAirPodsNoise(FindDeviceDetailView.getDeviceWithComponent(FindDeviceDetailView.this).getDevice());
                        // If no response has come within 5 s, the status switches to the waiting
                        // text.
                        FindDeviceDetailView.getDetailHandler(FindDeviceDetailView.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FindDeviceDetailView.getStatusText(FindDeviceDetailView.this)
                                        .setText(getContext().getText(R.string.play_audio_status_waiting));
                                FindDeviceDetailView.startNoiseWaiting(FindDeviceDetailView.this);
                            }
                        }, 5000L);
                    }
                });
            } else {
                // A noise is only sent to connected AirPods; otherwise the call ends without
                // scheduling the timeout.
                Toast.makeText(getContext(), R.string.noise_connect_error, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Whatever happened above, the noise state is ended after 60 s, so the card does not stay
        // stuck in progress.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FindDeviceDetailView.finishNoise(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }

    public final void onRefreshResult(FDevice device, ShareInfo info) {
        post(() -> onDeviceRefreshed(device));
    }

    public final void updateActionButtons() {
        // Actions are decided by ownership: the device of the phone itself shows only the lock
        // button.
        boolean isSameDevice = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(this.getContext()));
        boolean selfDevice = DeviceFidManager.getFid(Application.getCurrent()).equals(deviceWithComponent.getDevice().getFid());
        if (selfDevice) {
            lockButton.setVisibility(VISIBLE);
            actionLayout.setVisibility(GONE);
            return;
        }
        // Owned phones and pads get both the lock button and the action row, except in display
        // state 4.
        if (isSameDevice && displayState != 4 && deviceWithComponent.getDevice().isPadOrPhone()) {
            lockButton.setVisibility(VISIBLE);
            actionLayout.setVisibility(VISIBLE);
        } else if(isSameDevice){
            this.lockButton.setVisibility(VISIBLE);
            actionLayout.setVisibility(View.GONE);
        } else {
            lockButton.setVisibility(GONE);
            actionLayout.setVisibility(GONE);
        }
    }

    public final void doBluetoothNoise() {
        // 检测蓝牙状态
        if (BleUtil.isBluetoothOff(getContext())) {
            Toast.makeText(getContext(), getContext().getText(R.string.bluetooth_not_open), Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress flag is set before the stop-first check, so it stays set even when that
        // check returns early.
        inNoiseProgress = true;
        boolean isActivated = noiseCard.isActivated();
        boolean stopFirst = lacksStopNoiseCommand() && isActivated;
        if (stopFirst) {
            return;
        }

        if (isActivated) { // 停止响铃
            setNoiseActivated(true);
            NoiseBusiness.getInstance(Application.getCurrent()).stopDeviceNoise(deviceWithComponent, false);
        } else {
            // A worn earphone gets the reminder dialog first; other devices start the noise at
            // once.
            if (DeviceExtensionsKt.isEarPhone(deviceWithComponent) && DeviceExtensionsKt.isWearing(deviceWithComponent)) { // 耳机正在佩戴
                Logger.info("FindDeviceDetailView", "before blt device noise, is wearing: " + true);

                NoiseDialogUtils.showNoiseRemindDialog(getContext(), new NoiseDialogUtils.OnConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        FindDeviceDetailView.notifyNoiseActivated(FindDeviceDetailView.this, false);
                        NoiseBusiness.getInstance(Application.getCurrent())
                                .doBluetoothDeviceNoise(FindDeviceDetailView.getDeviceWithComponent(FindDeviceDetailView.this));
                        FindDeviceDetailView.getDetailHandler(FindDeviceDetailView.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FindDeviceDetailView.getStatusText(FindDeviceDetailView.this)
                                        .setText(getContext().getText(R.string.play_audio_status_waiting));
                                FindDeviceDetailView.startNoiseWaiting(FindDeviceDetailView.this);
                            }
                        }, 5000L);
                    }
                });
            } else {
                setNoiseActivated(false);
                // Schedule the waiting text before sending the command, so it appears 5 s after
                // the start.
                this.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        FindDeviceDetailView.getStatusText(FindDeviceDetailView.this)
                                .setText(getContext().getText(R.string.play_audio_status_waiting));
                        FindDeviceDetailView.startNoiseWaiting(FindDeviceDetailView.this);
                    }
                }, 5000L);
                NoiseBusiness.getInstance(Application.getCurrent()).doBluetoothDeviceNoise(deviceWithComponent);
            }
        }

        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FindDeviceDetailView.finishNoise(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }

    public final void onRefreshClick(View v) {
        if (isBusy()) {
            return;
        }

        // A refresh already running is not started again; the result is posted back to the UI
        // thread.
        if (!refreshing) {
            if (deviceWithComponent != null && deviceWithComponent.getDevice() != null) {
                RefreshBusiness.getInstance().refreshDeviceDetail(this.deviceWithComponent.getDevice(), (device, info) -> this.onRefreshResult(device, info), deviceWithComponent.getComponentId());
                this.startRefreshAnimation();
            }
        }
    }

    public final void checkFirmwareUpdate(DeviceWithComponent deviceWithComponent) {
        AccessoryDeviceInfo accessoryDeviceInfo = deviceWithComponent.getDevice().getAccessoryDeviceInfo();
        List<ComponentInfo> componentInfos = deviceWithComponent.getDevice().getComponentInfo();
        // A firmware query needs accessory info and at least one component; the first component's
        // did is used, and firmwareUpdated marks that the query was sent.
        if (accessoryDeviceInfo != null && componentInfos != null && !componentInfos.isEmpty()) {
            ComponentInfo componentInfo = componentInfos.get(0);
            Logger.info("OTABusiness", "FindDeviceDetailView----getFirmwareUpdateInfo----");
            firmwareUpdated = true;
            IotCmdManager.getInstance().getFirmwareUpdateInfo(
                    accessoryDeviceInfo.getModelName(),
                    componentInfo.getDid(),
                    accessoryDeviceInfo.getMac(),
                    new FirmwareUpdateCallback(this)
            );
        }
    }

    public final void doIPhoneNoise2() {
        AppleDeviceInfo appleDeviceInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
        // An iPhone can only ring when notification permission is granted; with no Apple info the
        // check is skipped.
        if (appleDeviceInfo != null && !appleDeviceInfo.getNotificationPermissionOk()) {
            Toast.makeText(getContext(), R.string.iphone_not_open_notification_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        inNoiseProgress = true;
        boolean isActivated = noiseCard.isActivated();
        boolean stopFirst = lacksStopNoiseCommand() && isActivated;
        if (stopFirst) {
            return;
        }

        if (isActivated) {
            setNoiseActivated(true);
            // The same call stops the noise with false and starts it with true.
            NoiseBusiness.getInstance(Application.getCurrent()).doIPhoneNoise(deviceWithComponent.getDevice(), false);
        } else {
            setNoiseActivated(false);
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    FindDeviceDetailView.getStatusText(FindDeviceDetailView.this)
                            .setText(getContext().getText(R.string.play_audio_status_waiting));
                    FindDeviceDetailView.startNoiseWaiting(FindDeviceDetailView.this);
                }
            }, 5000L);
            NoiseBusiness.getInstance(Application.getCurrent()).doIPhoneNoise(deviceWithComponent.getDevice(), true);

        }
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FindDeviceDetailView.finishNoise(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }

    public final void onNoiseDialogConfirm(String str, DialogInterface dialogInterface, int i) {
        confirmRemoveByType(str);
    }
}
