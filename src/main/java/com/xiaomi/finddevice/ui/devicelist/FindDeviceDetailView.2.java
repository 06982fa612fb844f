package com.xiaomi.finddevice.ui.devicelist;

import app.ui.compat.ViewAccessibilityUtils;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.protocol.BatteryInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.ui.FindDragContextView;

import androidx.annotation.Nullable;
import app.device.command.CmdSender;
import app.device.command.FindPipeStateManager;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceNameUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.proxy.Logger;
import app.device.common.TimeUtils;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.AppCompatActivity;
import miuix.cardview.HyperCardView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {
    public TextView playSoundText;
    public TextView playSoundTextTip;
    public TextView batteryText;
    public TextView lostStateHint;
    public TextView lostStateText;
    public LinearLayout exceptionRoot;
    public TextView lostNotifyToDeviceText;
    public TextView exceptionDeviceName;
    public TextView lostNotifyStateText;
    public TextView resetTitle;
    public TextView bluetoothConnectLayout;
    public TextView resetStep;
    public View cardSpace;
    public TextView exceptionRemove;
    public View lostNotifyLayout;
    public View onlineNotifyLayout;
    public HyperCardView lostNotifyCard;
    public HyperCardView routeContainer;
    public HyperCardView clearDataCard;
    public HyperCardView belsaDexContainer;
    public CompoundButton.OnCheckedChangeListener onlineNotifyCheckedListener;
    public View closeButton;
    public DeviceWithComponent currentDevice;
    public TextView removeDevice;
    public SlidingSwitchCompat onlineNotifySwitch;
    public View lostModeContainer;
    public View locationHistory;
    public boolean inNoiseProgress;
    public View otaLayout;
    public View otaClose;
    public View lostIcon;
    public LinearLayout clearDataContainer;
    public TextView clearDataHint;
    public ImageView refreshButton;
    public TextView clearDataText;
    public TextView navigationTip;
    public View renameView;
    public TextView belsaDexTip;
    public ProgressBar loadingView;
    public View lowPowerTag;
    public ImageView deviceBattery;
    public ViewGroup batteryRoot;
    public TextView belsaDexText;
    public TextView onlineNotifyTitle;
    public View sendMessageTip;
    public TextView lowPowerText;
    public TextView navigationText;
    public ImageView navigationIcon;
    public ImageView belsaDexIcon;
    public TextView onlineNotifyHint;
    public View closeSendMessageLocation;
    public LinearLayout normalRoot;
    public LinearLayout pinTop;
    public View nestedScrollView;
    public TextView deviceName;
    public HyperCardView lostModeCard;
    public TextView deviceAddress;
    public TextView deviceVersion;
    public LinearLayout timeBatteryContainer;
    public TextView deviceAddressTime;
    public HyperCardView playSoundContainer;
    public HyperCardView iphoneConnectHelp;
    public TextView viewHelp;
    public ImageView lostNotifyIcon;
    public TextView lostNotifyText;
    public ImageView playSoundImg;
    public ProgressBar playSoundLoading;
    public final int dragThreshold;

    // Dialog click handler that intentionally does nothing.
    public static void doNothing(DialogInterface dialogInterface, int which) {
    }

    /**
     * Writes the firmware version into the first component only and persists the device locally.
     * It returns with no change when no device is bound, the version is null or empty, or the
     * device has no components.
     */
    private void setFirmwareVersion(String version) {
        ComponentInfo componentInfo;
        if (this.currentDevice == null || TextUtils.isEmpty(version)) {
            return;
        }
        List<ComponentInfo> components = this.currentDevice.getDevice().getComponentInfo();
        if (components == null || components.isEmpty()) {
            componentInfo = null;
        } else {
            componentInfo = components.get(0);
        }
        if (componentInfo != null) {
            componentInfo.setFirmwareVersion(version);
            DeviceListBusiness.getInstance().localUpdateDevice(this.currentDevice.getDevice());
        }
    }

    /**
     * This simply delegates to updateDeviceInfo; kept as a separate entry point for component
     * updates.
     */
    public final void updateComponent(DeviceWithComponent deviceWithComponent) {
        updateDeviceInfo(deviceWithComponent);
    }

    /**
     * inflateControlCard runs first so that the views it adds exist before the findViewById
     * lookups below. Every field read later in this class is assigned here, and calls made before
     * initViews would find them null.
     */
    private void initViews() {
        inflateControlCard();
        this.normalRoot = (LinearLayout) findViewById(R.id.normal_root);
        this.pinTop = (LinearLayout) findViewById(R.id.pin_top);
        this.nestedScrollView = findViewById(R.id.nested_scroll_view);
        this.iphoneConnectHelp = (HyperCardView) findViewById(R.id.iphone_connect_help);
        this.viewHelp = (TextView) findViewById(R.id.view_help);
        this.deviceName = (TextView) findViewById(R.id.device_name);
        this.lostModeCard = (HyperCardView) findViewById(R.id.hc_lost_mode);
        this.deviceAddress = (TextView) findViewById(R.id.device_address);
        this.deviceVersion = (TextView) findViewById(R.id.device_version);
        this.timeBatteryContainer = (LinearLayout) findViewById(R.id.device_time_battery_container);
        this.deviceAddressTime = (TextView) findViewById(R.id.device_address_time);
        this.playSoundContainer = (HyperCardView) findViewById(R.id.play_sound_container);
        this.playSoundImg = (ImageView) findViewById(R.id.play_sound_img);
        this.playSoundLoading = (ProgressBar) findViewById(R.id.play_sound_loading);
        this.playSoundText = (TextView) findViewById(R.id.play_sound_text);
        this.playSoundTextTip = (TextView) findViewById(R.id.play_sound_text_tip);
        this.routeContainer = (HyperCardView) findViewById(R.id.route_container);
        this.belsaDexContainer = (HyperCardView) findViewById(R.id.precise_find_container);
        this.clearDataCard = (HyperCardView) findViewById(R.id.hcv_clear_data);
        this.closeButton = findViewById(R.id.close_button);
        this.removeDevice = (TextView) findViewById(R.id.remove_device);
        this.lostModeContainer = findViewById(R.id.lost_mode_container);
        this.locationHistory = findViewById(R.id.location_history);
        this.otaLayout = findViewById(R.id.ota_rl);
        this.otaClose = findViewById(R.id.ota_x);
        this.deviceBattery = (ImageView) findViewById(R.id.device_battery);
        this.navigationText = (TextView) findViewById(R.id.tv_navigation);
        this.navigationTip = (TextView) findViewById(R.id.tv_navigation_tip);
        this.batteryRoot = (ViewGroup) findViewById(R.id.battery_root);
        this.onlineNotifyTitle = (TextView) findViewById(R.id.tv_device_online_notify_title);
        this.onlineNotifyHint = (TextView) findViewById(R.id.tv_device_online_notify_hint);
        this.navigationIcon = (ImageView) findViewById(R.id.iv_navigation);
        this.belsaDexText = (TextView) findViewById(R.id.tv_precise_find);
        this.belsaDexIcon = (ImageView) findViewById(R.id.iv_precise_find);
        this.belsaDexTip = (TextView) findViewById(R.id.tv_precise_find_tip);
        this.clearDataContainer = (LinearLayout) findViewById(R.id.clear_data_container);
        this.clearDataHint = (TextView) findViewById(R.id.tv_clear_data_hint);
        this.clearDataText = (TextView) findViewById(R.id.tv_clear_data);
        this.loadingView = (ProgressBar) findViewById(R.id.loading_view);
        this.sendMessageTip = findViewById(R.id.ll_send_message_tip);
        this.closeSendMessageLocation = findViewById(R.id.close_send_message_location);
        this.batteryText = (TextView) findViewById(R.id.tv_battery);
        this.lostStateHint = (TextView) findViewById(R.id.tv_lost_state_hint);
        this.lostStateText = (TextView) findViewById(R.id.tv_lost_state_text);
        this.lostNotifyStateText = (TextView) findViewById(R.id.tv_lost_notify_state_text);
        this.lostNotifyLayout = findViewById(R.id.ll_lost_notify);
        this.onlineNotifyLayout = findViewById(R.id.ll_online_notify);
        this.onlineNotifySwitch = (SlidingSwitchCompat) findViewById(R.id.ssc_switch_online_notify);
        this.lostNotifyCard = (HyperCardView) findViewById(R.id.hc_lost_notify);
        this.lostNotifyToDeviceText = (TextView) findViewById(R.id.tv_lost_notify_to_some_device);
        this.renameView = findViewById(R.id.tv_rename);
        this.lowPowerTag = findViewById(R.id.tag_low_power);
        this.lowPowerText = (TextView) findViewById(R.id.tv_low_power);
        this.lostIcon = findViewById(R.id.icon_lost);
        this.lostNotifyIcon = (ImageView) findViewById(R.id.lost_notify_icon);
        this.lostNotifyText = (TextView) findViewById(R.id.lost_notify_text);
        this.cardSpace = findViewById(R.id.card_space);
        this.bluetoothConnectLayout = (TextView) findViewById(R.id.bluetooth_connect_layout);
        this.refreshButton = (ImageView) findViewById(R.id.refresh_button);
        // The close control is announced as a button with its confirm label, since the bare view
        // carries no usable description for screen readers.
        this.closeButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.find_device_status_guide_close_phone_find__button_confirm));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.exceptionRoot = (LinearLayout) findViewById(R.id.exception_root);
        this.exceptionDeviceName = (TextView) findViewById(R.id.exception_device_name);
        this.resetTitle = (TextView) findViewById(R.id.reset_title);
        this.resetStep = (TextView) findViewById(R.id.reset_step);
        this.exceptionRemove = (TextView) findViewById(R.id.exception_remove);
        ViewAccessibilityUtils.makeAccessible(this.lostModeContainer);
        ViewAccessibilityUtils.makeAccessible(this.locationHistory);
        ViewAccessibilityUtils.makeAccessible(this.clearDataContainer);
        ViewAccessibilityUtils.makeAccessible(this.removeDevice);
        ViewAccessibilityUtils.makeAccessible(this.sendMessageTip);
        ViewAccessibilityUtils.makeAccessible(this.lostNotifyLayout);
        ViewAccessibilityUtils.makeAccessible(this.onlineNotifyLayout);
        ViewAccessibilityUtils.makeAccessible(this.renameView);
        this.refreshButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.try_again_refresh));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        // The lost-mode description is the "last state" label followed by the lost-state text, but
        // only while that text is visible (visibility 0 is VISIBLE). A hidden or absent text
        // leaves the label alone.
        this.lostModeContainer.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                String description = FindDeviceDetailView.this.getContext().getString(R.string.last_state);
                if (FindDeviceDetailView.getLostStateTextView(FindDeviceDetailView.this) != null
                        && FindDeviceDetailView.getLostStateTextView(FindDeviceDetailView.this).getVisibility() == 0) {
                    description = description + FindDeviceDetailView.getLostStateTextView(FindDeviceDetailView.this).getText();
                }
                accessibilityNodeInfo.setContentDescription(description);
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.locationHistory.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.location_record));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.clearDataContainer.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.clear_data));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.removeDevice.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.remove_device));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.playSoundContainer.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.play_audio));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.routeContainer.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.route));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        // The listener is created here and not attached in this method. Code that updates the
        // switch state programmatically can detach and reattach it so the change is not reported
        // as a user toggle.
        this.onlineNotifyCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FindDeviceDetailView.this.onOnlineNotifyChanged(compoundButton, isChecked);
            }
        };
        applyNotSupportedCardColors();
    }

    // Static bridges to this view's members for callers that hold the view as a parameter.
    public static void callRefreshSoundViews(FindDeviceDetailView view) {
        view.refreshSoundViews();
    }

    public static void callUpdateNoiseState(FindDeviceDetailView view, boolean isNoise) {
        view.updateNoiseState(isNoise);
    }

    public static boolean callIsBusy(FindDeviceDetailView view) {
        return view.isBusy();
    }

    public static void callPlayEnterAnimation(FindDeviceDetailView view, AppCompatActivity activity, int startX, int startY, int startSize) {
        view.playEnterAnimation(activity, startX, startY, startSize);
    }

    public static void callDimLostNotifyViews(FindDeviceDetailView view) {
        view.dimLostNotifyViews();
    }

    public static void callRefreshActionViews(FindDeviceDetailView view) {
        view.refreshActionViews();
    }

    public static void callRefreshHeaderViews(FindDeviceDetailView view) {
        view.refreshHeaderViews();
    }

    public static void callRefreshLocationViews(FindDeviceDetailView view) {
        view.refreshLocationViews();
    }

    public static void callRefreshNotifyViews(FindDeviceDetailView view) {
        view.refreshNotifyViews();
    }

    public static String callGetFirmwareVersion(FindDeviceDetailView view) {
        return view.getFirmwareVersion();
    }

    public static void callUpdateActivatedState(FindDeviceDetailView view, boolean activated) {
        view.updateActivatedState(activated);
    }

    public static void callSetFirmwareVersion(FindDeviceDetailView view, String version) {
        view.setFirmwareVersion(version);
    }

    public static void callRefreshOtaViews(FindDeviceDetailView view) {
        view.refreshOtaViews();
    }

    public static void callSetBatteryStatus(FindDeviceDetailView view, int batteryLevel, boolean charging, boolean isShow) {
        view.setBatteryStatus(batteryLevel, charging, isShow);
    }

    public final void updateBatteryInfo() {
        // The phone running this app is recognised by its fid matching the local fid. It reports
        // its own battery through a live monitor, so the remote lookup and its receiver teardown
        // below are skipped.
        if (TextUtils.equals(this.currentDevice.getDevice().getFid(), DeviceFidManager.getFid(getContext()))) {
            startBatteryMonitorIfNeeded();
            return;
        }
        // Any other device gets no local battery receiver, so one left over from showing this
        // phone is unregistered before the remote info is read.
        unregisterBatteryReceiver();
        BatteryInfo batteryInfo;
        // Watch or band with its component nearby: use the cached component battery, but also
        // request a fresh reading when the cache is missing or over a minute old (60000 ms
        // measured against server time). The cached value, even if stale, is still shown now.
        if (DeviceExtensionsKt.isWatchOrBand(this.currentDevice) && DeviceExtensionsKt.isLyraComponentNear(this.currentDevice)) {
            batteryInfo = DeviceExtensionsKt.getCurrentComponentInfo(this.currentDevice).getBatteryInfo();
            // Battery info older than one minute is requested again.
            boolean needRequest;
            if (batteryInfo != null) {
                needRequest = TimeUtils.currentServerTime() - batteryInfo.getClientUpdateTime() > 60000L;
            } else {
                needRequest = true;
            }
            Logger.info("FindDeviceDetailView", "updateDeviceInfo: needRequest " + needRequest + " batteryInfo = " + batteryInfo);
            if (needRequest) {
                requestWatchBatteryInfo(this.currentDevice);
            }
        } else if (DeviceExtensionsKt.isSingleComponentDevice(this.currentDevice.getDevice())) {
            batteryInfo = DeviceExtensionsKt.getCurrentComponentInfo(this.currentDevice).getBatteryInfo();
        } else {
            batteryInfo = resolveBatteryInfo(this.currentDevice);
        }
        // No battery info at all hides the battery display instead of showing a level of 0.
        if (batteryInfo == null) {
            setBatteryStatus(0, false, false);
            return;
        }
        boolean charging = batteryInfo.getCharging();
        int batteryLevel = batteryInfo.getBatteryLevel();
        // Levels above 100 are shown as 100, e.g. a reported 105 displays as 100.
        if (batteryLevel >= 100) {
            batteryLevel = 100;
        }
        // A negative level is logged and passed on with isShow false, so the battery display stays
        // hidden for it. Levels 0 to 100 are shown.
        if (batteryLevel < 0) {
            Logger.warn(DeviceNameUtils.getDeviceName(this.currentDevice) + " batteryLevel:" + batteryLevel);
            setBatteryStatus(batteryLevel, charging, false);
        } else {
            setBatteryStatus(batteryLevel, charging, true);
        }
    }

    /**
     * Disables the lost-notify row and fades its icon and texts to 40% alpha. Nothing here
     * reverses it, so re-enabling must reset both the enabled state and the alpha.
     */
    public final void dimLostNotifyViews() {
        this.lostNotifyLayout.setEnabled(false);
        this.lostNotifyIcon.setAlpha(0.4f);
        this.lostNotifyText.setAlpha(0.4f);
        this.lostNotifyToDeviceText.setAlpha(0.4f);
        this.lostNotifyStateText.setAlpha(0.4f);
    }

    /**
     * Always returns a map. With no device bound it is empty, so stat events then carry no
     * dev_type or dev_model.
     */
    private Map<String, Object> getCommonStatParam() {
        Map<String, Object> hashMap = new HashMap<>();
        DeviceWithComponent deviceWithComponent = this.currentDevice;
        if (deviceWithComponent == null) {
            return hashMap;
        }
        hashMap.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
        hashMap.put("dev_model", DeviceNameUtils.getDeviceNameForDevice(this.currentDevice.getDevice()));
        return hashMap;
    }

    /**
     * Returns null when no device is bound and "" when there is no first component. Otherwise it
     * returns the first component's version, matching the component that setFirmwareVersion
     * writes.
     */
    private String getFirmwareVersion() {
        if (this.currentDevice == null) {
            return null;
        }
        List<ComponentInfo> components = this.currentDevice.getDevice().getComponentInfo();
        ComponentInfo componentInfo = (components == null || components.isEmpty()) ? null : components.get(0);
        return componentInfo == null ? "" : componentInfo.getFirmwareVersion();
    }

    @Nullable
    private List<LocationInfo> getLocationInfos() {
        // Component id "0" means the whole device here: locations of every component are merged in
        // list order, and components with a null list are skipped. In this branch the result is
        // never null, but it can be empty.
        if (this.currentDevice.getComponentId().equals("0")) {
            List<ComponentInfo> components = this.currentDevice.getDevice().getComponentInfo();
            List<LocationInfo> locations = new ArrayList<>();
            if (components != null) {
                for (ComponentInfo componentInfo : components) {
                    if (componentInfo.getLocationList() != null) {
                        locations.addAll(componentInfo.getLocationList());
                    }
                }
            }
            return locations;
        }
        // For any other component only that component's list is returned, and it may be null,
        // hence @Nullable.
        return DeviceExtensionsKt.getCurrentComponentInfo(this.currentDevice).getLocationList();
    }

    /**
     * The BLE channel is kept open while a noise (play sound) run or an OTA update is in progress,
     * since both still need it. Otherwise a delayed disconnect of "channel_ble" is queued for the
     * device's fid.
     */
    public void disconnectBleChannelIfNotInNoise() {
        if (this.currentDevice == null || this.inNoiseProgress) {
            return;
        }
        if (FindPipeStateManager.getInstance().isOtaInProgress()) {
            Logger.info("FindDeviceDetailView", "disConnectBleChannelIfNotInNoiseProgress but otaState=" + FindPipeStateManager.getInstance().getOtaState());
            return;
        }
        CmdSender.INSTANCE.disconnectDelayed("channel_ble", this.currentDevice.getDevice().getFid(), true);
    }

    /**
     * Ignored while busy, so repeated taps don't start a second action. The fid is logged as
     * "null" when no device is bound.
     */
    public final void onPlaySoundCardClick(View view) {
        if (isBusy()) {
            return;
        }
        StringBuilder append = new StringBuilder().append("detail view playSoundCard click ");
        DeviceWithComponent deviceWithComponent = this.currentDevice;
        Logger.info(append.append(deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()).toString());
        updateActionByDevice();
    }
}
