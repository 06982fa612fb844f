/*
 * Drives a detail panel for one device or one component of it. updateDeviceInfo is the main entry
 * for new data: it re-posts itself to the main thread when called from elsewhere, then redraws
 * title, lost and wipe state, notification settings, action buttons, accessory exception layout,
 * location, battery and distance in a fixed order. The shown DeviceWithComponent,
 * currentComponentId, inNoiseProgress, displayState and the main-looper handler are shared by
 * nearly every method, and handler.removeCallbacksAndMessages(null) in several places cancels all
 * delayed work at once. Noise requests go through updateActionByDevice to a per-type starter,
 * while NoiseStateListener callbacks from NoiseBusiness settle the noise card. Removal, erase and
 * lost-mode flows confirm the account or open an activity for result, and handleActivityResult
 * picks each one up by request code; attach registers the accessory-close receiver and detach
 * releases listeners, dialogs, timers and the device.
 */
package com.xiaomi.finddevice.ui.devicelist;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.LyrDeviceDao;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.ui.FindDragContextView;
import com.xiaomi.finddevice.ui.FindMainActivity;
import app.device.common.ActionThrottle;

import androidx.annotation.NonNull;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.AppCompatActivity;
import miuix.cardview.HyperCardView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import devicepair.state.IphoneStateManager;
import devicepair.state.PairedDeviceStateManager;

import app.proxy.Logger;

import app.stat.StatTracker;

import locator.precise.SingleClickListener;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BatteryManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.SelfDeviceLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HaversineDistance;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseDialogUtils;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessCloseAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.AirpodsCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.CallbackResult;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.ChildWatchCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.EarphoneCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.IotDeviceCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.MiTagCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.ota.OTABusiness;
import com.xiaomi.finddevice.coreserver.business.ota.Util;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAStepBean;
import com.xiaomi.finddevice.coreserver.business.refresh.RefreshBusiness;
import com.xiaomi.finddevice.coreserver.business.smsLocate.SmsLocateBusiness;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.BatteryInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.protocol.LostModeExecutionStatus;
import com.xiaomi.finddevice.protocol.LostModeInfo;
import com.xiaomi.finddevice.protocol.LyrDeviceEntity;
import com.xiaomi.finddevice.protocol.NoiseInfo;
import com.xiaomi.finddevice.protocol.SeparateNotifyInfo;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.protocol.WipeExecutionStatus;
import com.xiaomi.finddevice.ui.EraseDataActivity;
import com.xiaomi.finddevice.ui.LostModeActivity;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetBehavior;
import com.xiaomi.finddevice.ui.lostnotify.LeftBehindNotificationSettingActivity;
import com.xiaomi.finddevice.ui.preciselocation.BelsaDexFragment;
import com.xiaomi.finddevice.v2.utils.BluetoothStateHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import androidx.annotation.Nullable;
import app.belsadex.NewOsVersionChecker;
import app.belsadex.OsUpdateDialogHelper;
import app.bluetooth.AppPrefs;
import app.bluetooth.BluetoothUnpairHelper;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.FindDeviceEnums;
import app.bluetooth.LoginParams;
import app.command.IotCmdManager;
import app.device.CommandBuilder;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.FindPipeStateManager;
import app.device.command.KeyInfo;
import app.device.common.AccountHelper;
import app.device.common.AddressUtil;
import app.device.common.DeviceChannel;
import app.device.common.TimeUtils;
import app.ui.compat.ViewAccessibilityUtils;
import battery.MmaDeviceStateManager;
import ble.broadcast.BroadcastDeviceStateManager;
import app.bluetooth.BleUtil;
import bottomsheet.BottomSheetConfig;
import bottomsheet.BottomSheetModalUIHelper;
import callback.CommandCallback2;
import encoding.Base64Util;
import compat.ContextPermissions;
import devicepair.state.LyrDeviceStateManager;
import util.ScreenUtils;
import display.StyleUtils;
import listener.FirmwareUpdateListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import miui.accounts.ExtraAccountManager;
import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.property.ViewProperty;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import navigation.MapNavigator;
import net.dalvebex.ConnectivityHelper;
import network.NetworkUtils;
import response.DeviceInfoResponse;
import response.ResponseContent;
import response.ResponseSpecResult;
import utils.DeviceFeatureConfig;
import wearable.protocol.ChargingState;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

/**
 * 设备详情视图，展示设备信息并提供相关操作入口。
 * Device detail view showing the device's location, battery and noise state, with actions such as
 * noise, OTA and precise find.
 * 设备详情视图，展示设备位置、电量与响声状态，并提供响声、OTA、精确寻你等操作。
 * Detail panel for one device. It wires the card clicks, shows the remove, erase, lock and
 * SMS-locate dialogs, and listens for accessory close broadcasts. It also implements
 * NoiseStateListener.
 */
// Detail view of a device: activity result handling, erase-data listening, noise actions,
// account credential confirmation and device removal.
public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {

    /** 设备操作回调 **/
    public interface DeviceActionListener {

        boolean onDetailToggle(boolean isRemove, boolean isEarphone);

        void onDetailAction(FDevice deviceInfo);

        void onDetailRemove(FDevice deviceInfo);

        void onDetailRefresh(FDevice deviceInfo);
    }

    /**
     * Runs isIOSAppRunning for one device id off the main thread. refreshDeviceInfo creates and
     * executes it and keeps it in fetchTask, and onDetachedFromWindow cancels it there. As a
     * non-static inner class it reaches the view's fields directly in onPostExecute.
     */
    public class IosAppRunningTask extends AsyncTask<Void, Void, Boolean> {

        public final String deviceId;

        public IosAppRunningTask(String deviceId) {
            this.deviceId = deviceId;
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                // Only a true answer is forwarded to IphoneStateManager; a false answer leaves
                // that manager's state untouched.
                boolean iosAppRunning =
                        PairedDeviceStateManager.getInstance().isIOSAppRunning(deviceId);
                if (iosAppRunning) {
                    IphoneStateManager.getInstance().onIOSAppRunningChanged(deviceId, true);
                }
                return iosAppRunning;
            } catch (RemoteException e) {
                Logger.warn("isIOSAppRunning happen exception: " + e);
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean iosAppRunning) {
            Logger.verbose("isIOSAppRunning finish: " + iosAppRunning);
            // Runs on the main thread. A running app undoes what refreshDeviceInfo set up for the
            // hint: the lost-notify views return to full strength, the noise card goes back to its
            // idle look through updateNoiseState(false), and the bluetooth hint card is hidden.
            // lyraListener runs the same three steps when the device becomes active.
            if (iosAppRunning) {
                callRefreshActionViews(FindDeviceDetailView.this);
                callUpdateNoiseState(FindDeviceDetailView.this, false);
                bluetoothCard.setVisibility(GONE);
            }
        }
    }

    public static final String LOG_TAG = "FindDeviceDetailView";
    /**
     * 600000 ms is ten minutes.
     */
    public static final int DEFAULT_TIMEOUT_MS = 600000;
    public static final int MSG_CODE_100 = 100;
    public static final int MSG_CODE_101 = 101;
    public static final int MSG_CODE_102 = 102;
    public static final int MSG_CODE_103 = 103;
    public static final int MSG_CODE_104 = 104;
    public static final int MAX_RETRY_COUNT = 20;
    public TextView deviceName;
    public TextView statusText;
    public TextView addressText;
    public View exceptionView;
    public TextView addressTimeText;
    public TextView distanceText;
    public LinearLayout exceptionRoot;
    public TextView infoText;
    public TextView clearDataHint;
    public TextView clearDataText;
    public TextView navigateText;
    public View actionView;
    public AlertDialog dialog;
    public View divider;
    public View divider2;
    public HyperCardView deviceCardView;
    public BroadcastReceiver batteryReceiver;
    public View messageLocationView;
    public HyperCardView locationCard;
    public IosAppRunningTask fetchTask;
    public HyperCardView noiseCard;
    public View controlCard;
    /**
     * The device and component now on screen. It is null until the first updateDeviceInfo and is
     * set back to null in onDetachedFromWindow, which is why click handlers test it; methods
     * reached only from inside updateDeviceInfo use it without a check.
     */
    public DeviceWithComponent deviceWithComponent;
    public TextView lockText;
    public SlidingSwitchCompat notifySwitch;
    public View closeButton;
    public DeviceActionListener actionCallback;
    public View closeSendMessageButton;
    /**
     * Set true by onStartNoise when the shown device starts ringing and cleared on detach.
     * updateComponentCard treats it like being near, so a ringing device can show the precise-find
     * card and trigger the TAG firmware check.
     */
    public boolean noiseRingActive;
    // View 是否已绑定到环境中
    public boolean attached;
    public View closeMessageButton;
    public OpenOrCloseOperationHelper openOrCloseHelper;
    public View otaEntry;
    public ImageView deviceIconView;
    public LyrDeviceDao lyrDeviceDao;
    // TAG 是否已检查过固件版本
    public boolean firmwareUpdated;
    public View cardContainer;
    public TextView lostNotifyState;
    public ProgressBar locatingProgress;
    public ImageView noiseIcon;
    public ViewGroup batteryContainer;
    public TextView onlineHintText;
    public TextView batteryText;
    public View batteryWarningView;
    public TextView exceptionRemoveText;
    public TextView onlineNotifyTitle;
    public ImageView batteryIcon;
    public ImageView belsaDexIcon;
    public TextView batteryWarningText;
    public View headerView;
    public ProgressDialog progressDialog;
    /**
     * Lost and wipe display state from 1 to 6, computed by updateLostState. updateClearDataStatus
     * switches on it, and updateActionButtons hides the clear-data action when it is 4. It keeps
     * its old value when updateLostState returns early for the phone running the app and for types
     * other than pad, phone and mi_tag.
     */
    public int displayState;
    public BroadcastReceiver accessoryCloseReceiver;
    /**
     * Pending AccountManager.confirmCredentials call. Each confirm method overwrites it;
     * AccountIntentCallback ignores a result when the field is already null, and
     * onDetachedFromWindow cancels and clears it, so a result arriving after detach starts no
     * prompt.
     */
    public AccountManagerFuture<Bundle> confirmCredentialsFuture;
    public LinearLayout actionsLayout;
    public LinearLayout actionLayout;
    public TextView belsaDexText;
    public HyperCardView locationCard2;
    public TextView belsaDexTip;
    public TextView noiseText;
    public TextView messageText;
    public HyperCardView batteryCard;
    public HyperCardView bluetoothCard;
    public TextView closeText;
    public ImageView refreshIcon;
    public TextView refreshText;
    public ImageView lockIcon;
    public ProgressBar loadingBar;
    public final int cardPaddingLeft = 1;
    public final int cardPaddingTop = 2;
    public final int cardPaddingRight = 3;
    public final int cardPaddingBottom = 4;
    public final int layoutType = 5;
    public final int cornerRadius = 6;
    public final int MODE_ONE = 1;
    public final int maxDragDistance = 2;
    public final long noiseTimeout = 10000L;
    /**
     * Time of the last updateDeviceInfo log line; used to write at most one such line per 3000 ms.
     */
    public long lastLogTime = 0L;
    /**
     * Throttle consulted by isBusy. It stays null until init finishes, and isBusy reports not busy
     * while it is null.
     */
    public ActionThrottle clickGuard = null;
    public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Fids whose SMS-locate tip the user closed with closeSendMessageButton.
     * checkShowMessageLocation keeps the tip hidden for them; nothing in the view removes entries,
     * so the choice lasts as long as this view object.
     */
    public List<String> sentMessageFids = new ArrayList<>();
    /**
     * Guards registerReceiver in startBatteryMonitorIfNeeded so the battery receiver is added
     * once; unregisterBatteryReceiver clears it together with batteryReceiver.
     */
    public boolean batteryMonitorRegistered = false;
    /**
     * The code treats "0" as the whole device: getLocationInfos merges every component's locations
     * for it, updateTitle adds no component suffix, and resolveBatteryInfo combines several
     * components. updateDeviceInfo and deviceDetailUpdateListener keep it in step with the shown
     * component.
     */
    public String currentComponentId = "0";
    /**
     * Time the locating spinner was last started in updateLocationText, 0 meaning never.
     * onAttachedToWindow resets it so the spinner can start at once, and onStartNoise reads it to
     * restore the spinner's hide timer after clearing the handler.
     */
    public long lastLocateTime = 0L;
    // 是否正在刷新设备状态，正在刷新状态下暂不允许点击
    public boolean refreshing = false;
    public TextView lostNotifyToDeviceText;
    public TextView exceptionDeviceName;
    public TextView lostNotifyStateText;
    public TextView resetTitle;
    public TextView bluetoothConnectLayout;
    public TextView resetStep;
    public HyperCardView clearDataCard;
    public CompoundButton.OnCheckedChangeListener onlineNotifyCheckedListener;
    public View lostModeContainer;
    /**
     * True while a noise start or stop is in flight. The noise methods set it, onFinishNoise,
     * onNoiseError and stopNoise clear it, and each noise method also schedules a reset after
     * 60000 ms. While it is true, resetPlayControls leaves the card alone and
     * disconnectBleChannelIfNotInNoise keeps the channel open.
     */
    public boolean inNoiseProgress;
    public View otaClose;
    public View lostIcon;
    public TextView navigationText;
    public ImageView navigationIcon;
    public LinearLayout pinTop;
    public View nestedScrollView;
    public TextView viewHelp;
    public View panelView;
    public LinearLayout contentLayout;
    public View footerView;
    public TextView hintText;
    public TextView addressText2;
    public SlidingSwitchCompat noiseSwitch;
    public View actionSectionView;
    public LinearLayout detailLayout;
    public ImageView actionIcon;
    public TextView actionTitle;
    public View playNoiseSpace;
    public TextView descriptionText;
    public TextView mDeviceStatusHintTv;
    public TextView mInfoTv;
    public TextView mInviteUserLabel;
    public HyperCardView mBelsaDexCard;
    public TextView mExceptionRemoveLabel;
    public View mWarningView;
    public TextView mWarningTv;
    public TextView mStatusTv;
    public static final String TAG = "FindDeviceDetailView";
    /**
     * Request codes for activities and account prompts started from this view;
     * handleActivityResult branches on them and passes any other code on to openOrCloseHelper.
     */
    private static final int REQUEST_CODE_OPEN_LOST_MODE = 100;
    private static final int REQUEST_CODE_OPEN_ERASE_DATA = 101;
    private static final int REQUEST_CODE_ERASE_DATA_CONFIRM_PASSWORD = 102;
    private static final int REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD = 103;
    private static final int REQUEST_CODE_REMOVE_MI_WATCH_OR_MI_BAND_CONFIRM_PASSWORD = 104;
    /** 一天的毫秒数 */
    public static final long TIME_ONE_DAY = 24 * 3600 * 1000;
    /** 短信定位开始后延时发送的消息 */
    public static final int MSG_LOCATING_FAILED = 1;
    private static final String STAT_DEV_TYPE = "dev_type";
    private static final String STAT_DEV_MODEL = "dev_model";
    public TextView lostNotifyText2;
    public View divider1;
    public View divider3;
    public TextView detailText;
    public View actionRow;

    // what 为 1 时刷新设备信息，为 2 时隐藏定位进度
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // MSG_LOCATING_FAILED also has the value 1, so the delayed message from
            // showLocatingState lands here and redraws the whole view from the stored device. What
            // 2 is the spinner timeout sent by updateLocationText and onStartNoise.
            if (msg.what == 1) {
                updateDeviceInfo(deviceWithComponent);
            } else if (msg.what == 2) {
                locatingProgress.setVisibility(GONE);
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    public final long SHORT_DELAY_MS = 5L * 1000;
    public final long LONG_DELAY_MS = 60L * 1000;

    /**
     * Receives device updates from DeviceListBusiness after registerListeners set this listener
     * and its fid; onDetachedFromWindow empties the slot. It chooses which component of the
     * updated device to show and hands that to updateDeviceInfo.
     */
    public DeviceListBusiness.DeviceDetailUpdateListener deviceDetailUpdateListener =
            new DeviceListBusiness.DeviceDetailUpdateListener() {
            @Override
            public void onUpdate(FDevice updateDevice) {
                // An update for a different owner is dropped. When nothing is shown yet the check
                // is skipped and the update is taken as it is.
                if (deviceWithComponent != null && !(updateDevice.getUserId()).equals
                        (deviceWithComponent.getDevice().getUserId())) {
                    return;
                }
                // Devices for which isSingleComponentDeviceOrAirPods holds are always shown as
                // component "0", and currentComponentId is set to "0" before the update.
                if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(updateDevice)) {
                    currentComponentId = "0";
                    updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                            "0"));
                } else if (DeviceExtensionsKt.isFullVersion(updateDevice)) {
                    // Full-version devices are split into components. If the current id is among
                    // them it is kept; otherwise the first entry is shown. Example: current "5",
                    // split gives "1" and "2", so the view switches to "1". components.get(0)
                    // needs the split to return at least one entry.
                    List<DeviceWithComponent> components = DeviceExtensionsKt.smartSplitByMiEarPhone(updateDevice);
                    DeviceWithComponent deviceWithComponent0 = components.get(0);
                    Logger.debug(LOG_TAG, "PCF_onUpdate: deviceWithComponent0.getComponentId(): "
                            + deviceWithComponent0.getComponentId()
                            + " currentComponentId: " + currentComponentId);
                    for (DeviceWithComponent component : components) {
                        if (currentComponentId.equals(component.getComponentId())) {
                            updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                                    currentComponentId));
                            return;
                        }
                    }
                    if (!deviceWithComponent0.getComponentId().equals(currentComponentId)) {
                        updateDeviceInfo(deviceWithComponent0);
                        return;
                    }
                    updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                            currentComponentId));
                } else {
                    // Every other device keeps whatever component is current.
                    updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                            currentComponentId));
                }

            }
            };

    /**
     * Watches paired-device activity changes. refreshDeviceInfo adds it only for a device
     * connected to this phone's trusted id and removes it in its other branches; the comparison
     * and the view changes run on the main thread through handler.
     */
    public final PairedDeviceStateManager.ActiveListener lyraListener =
            new PairedDeviceStateManager.ActiveListener() {

                @Override
                public void onActiveChanged(String deviceId, boolean active) {
                    // Read on the caller's thread before posting, so deviceWithComponent must
                    // still be set when the callback fires; onDetachedFromWindow removes this
                    // listener before it nulls the device.
                    AppleDeviceInfo deviceInfo =
                            deviceWithComponent.getDevice().getAppleDeviceInfo();
                    if (deviceInfo == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceId.equals(deviceInfo.getDeviceLyraDid())) {
                                // Active means the app answers, so the view returns to normal the
                                // same way IosAppRunningTask does; inactive shows the bluetooth
                                // hint again and dims the noise card and the lost-notify views.
                                if (active) {
                                    bluetoothCard.setVisibility(GONE);
                                    callUpdateNoiseState(FindDeviceDetailView.this, false);
                                    callRefreshActionViews(FindDeviceDetailView.this);
                                } else {
                                    bluetoothCard.setVisibility(VISIBLE);
                                    callRefreshSoundViews(FindDeviceDetailView.this);
                                    callDimLostNotifyViews(FindDeviceDetailView.this);
                                }
                            }
                        }
                    });

                }
            };
    public boolean belsaDexOpening = false;
    /**
     * Click handler for the precise-find card, attached by switchNearCard only while that card
     * shows. It records the click, reads the icon's screen position and width as the start point
     * of the opening animation, briefly enables dragging on the main activity, and hands off to
     * checkUwbFeature.
     */
    public final SingleClickListener preciseCardClickListener =
            new SingleClickListener() {
                // Turns dragging off again after the delay, but only while the activity is neither
                // finishing nor destroyed.
                public static void resetActivityState(FindMainActivity activity) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.setDragEnabled(false);
                    }
                }

                @Override
                public void onSingleClick(View view) {
                    if (callIsBusy(FindDeviceDetailView.this)) {
                        return;
                    }

                    Logger.debug(LOG_TAG, "PCF_ belsadex onSingleClick");
                    if (deviceWithComponent == null) {
                        return;
                    }
                    onBelsaDexClick(FindDeviceDetailView.this);
                    Context context = view.getContext();
                    // getLocationOnScreen writes x into index 0 and y into index 1; these and the
                    // icon width travel unchanged through callPlayEnterAnimation and
                    // checkUwbFeature to openBelsaDexPage.
                    int[] location = new int[2];
                    belsaDexIcon.getLocationOnScreen(location);
                    int cardX = location[0];
                    int cardY = location[1];
                    int cardWidth = belsaDexIcon.getWidth();
                    // A context that is not an AppCompatActivity, or one that is finishing or
                    // destroyed, ends the click here, after the stat was already recorded.
                    if (!(context instanceof AppCompatActivity)) {
                        return;
                    }
                    AppCompatActivity activity = (AppCompatActivity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (activity instanceof FindMainActivity) {
                        FindMainActivity mainActivity = (FindMainActivity) activity;
                        // Dragging stays enabled for 1000 ms and is then switched off by
                        // resetActivityState.
                        mainActivity.setDragEnabled(true);
                        view.postDelayed(() -> resetActivityState(mainActivity), 1000L);
                    }
                    callPlayEnterAnimation(FindDeviceDetailView.this, activity, cardX, cardY, cardWidth);
                }
            };

    public FindDeviceDetailView(Context context) {
        this(context, null);
    }

    public FindDeviceDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here. attrs and defStyleAttr are not passed on; only the context
     * reaches FindDragContextView, and all setup happens in init.
     */
    public FindDeviceDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context);
        init();
    }

    /**
     * Only a showing dialog is dismissed and released; a dialog that is not showing stays
     * referenced.
     */
    private void dismissDialog() {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Does nothing when no progress dialog exists, so the show methods call it first to replace
     * any earlier dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * These handlers do nothing themselves; they serve as button listeners in the lock result,
     * erase result and remove dialogs, where the button needs no extra work.
     */
    public static void onNoticeDialogClick(DialogInterface dialog, int which) {}

    public static void onTipDialogClick(DialogInterface dialog, int which) {}

    /**
     * Cancel button of the SMS-locate dialog: adds click_element cancel to the stat map that
     * showLocateByMessageDialog built and sends it.
     */
    public static void onSendMessageCancelClick(Map map, DialogInterface dialog, int which) {
        map.put("click_element", "cancel");
        StatTracker.getInstance().trackEvent("click_send_message_dialog", map);
    }

    public static void onConfirmDialogClick(DialogInterface dialog, int which) {}

    // 以下静态方法供外部读写本视图的字段
    public static LinearLayout getComponentLayout(FindDeviceDetailView view) {
        return view.pinTop;
    }

    public static TextView getDeviceTitle(FindDeviceDetailView view) {
        return view.deviceName;
    }

    /**
     * Returns statusText, the main label of the noise card, not a name field.
     */
    public static TextView getNameText(FindDeviceDetailView view) {
        return view.statusText;
    }

    public static String getCurrentComponentId(FindDeviceDetailView view) {
        return view.currentComponentId;
    }

    public static DeviceWithComponent getDeviceWithComponent(FindDeviceDetailView view) {
        return view.deviceWithComponent;
    }

    public static HyperCardView getBluetoothCard(FindDeviceDetailView view) {
        return view.bluetoothCard;
    }

    public static ImageView getBelsaDexIcon(FindDeviceDetailView view) {
        return view.belsaDexIcon;
    }

    public static ProgressBar getLocatingProgress(FindDeviceDetailView view) {
        return view.locatingProgress;
    }

    public static LyrDeviceDao getLyrDeviceDao(FindDeviceDetailView view) {
        return view.lyrDeviceDao;
    }

    public static AccountManagerFuture getConfirmCredentialsFuture(FindDeviceDetailView view) {
        return view.confirmCredentialsFuture;
    }

    public static DeviceActionListener getActionCallback(FindDeviceDetailView view) {
        return view.actionCallback;
    }

    public static Handler getMainHandler(FindDeviceDetailView view) {
        return view.handler;
    }

    /**
     * Returns mBelsaDexCard, the precise-find card.
     */
    public static View getBelsaDexEntry(FindDeviceDetailView view) {
        return view.mBelsaDexCard;
    }

    /**
     * Returns detailText, the tip line under the noise card; the noise methods write the waiting
     * text through it.
     */
    public static TextView getStatusText(FindDeviceDetailView view) {
        return view.detailText;
    }

    /**
     * Sends an explicit broadcast, limited by setPackage to one receiving package, carrying the
     * mac and a fixed intent_source; handleCloseFindResult calls it after a successful removal. A
     * null context or an empty mac logs a warning and sends nothing.
     */
    public static void sendDeviceRemovedBroadcast(Context context, String mac) {
        if (context != null && !TextUtils.isEmpty(mac)) {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.finddevice.ACTION_NOTIFY_DIALOG");
            intent.setPackage("com.xiaomi.bluetooth");
            intent.putExtra("mac", mac);
            intent.putExtra("intent_source", "finddevice_iot_device_removed");
            context.sendBroadcast(intent);
            Logger.info(LOG_TAG, "sendBroadcast over\uff01");
            return;
        }
        Logger.warn(LOG_TAG, "context or mac is null, return!");
    }

    public static TextView getDistanceText(FindDeviceDetailView view) {
        return view.distanceText;
    }

    public static void setCurrentComponentId(FindDeviceDetailView view, String componentId) {
        view.currentComponentId = componentId;
    }

    /**
     * Setup order matters: the layout is inflated before initViews looks views up,
     * bindClickListeners needs those views, and the accessory-close receiver is only created here
     * and registered later in onAttachedToWindow. clickGuard is created last, so isBusy reports
     * not busy until then.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.device_detail_info, this, true);
        initViews();
        // The cast requires the view to be built with an Activity context.
        openOrCloseHelper = new OpenOrCloseOperationHelper((Activity) getContext(),
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
            @Override
            public void onClosePhoneFindEndAction(boolean result) {
                // A successful close of phone find removes the device from the local list and asks
                // the host to close the detail with isRemove true and isEarphone false.
                if (result) {
                    DeviceListBusiness.getInstance()
                            .deleteDevice(deviceWithComponent.getDevice());
                    if (actionCallback != null) {
                        actionCallback.onDetailToggle(true, false);
                    }
                }
            }
        });
        bindClickListeners();
        lyrDeviceDao = AppDatabase.Companion.getInstance(Application.getCurrent()).lyrDeviceDao();
        initCloseAccessoryReceiver();
        clickGuard = new ActionThrottle();
    }

    public static void setConfirmCredentialsFuture(FindDeviceDetailView view, AccountManagerFuture future) {
        view.confirmCredentialsFuture = future;
    }

    public static void setFirmwareUpdated(FindDeviceDetailView view, boolean updated) {
        view.firmwareUpdated = updated;
    }

    /**
     * Returns mInfoTv, the lost-mode state line that the lost-mode container's accessibility
     * description appends.
     */
    public static TextView getLostStateTextView(FindDeviceDetailView view) {
        return view.mInfoTv;
    }

    public static void setNoiseInProgress(FindDeviceDetailView view, boolean inProgress) {
        view.inNoiseProgress = inProgress;
    }

    public static void startNoiseWaiting(FindDeviceDetailView view) {
        view.refreshLayoutForFont();
    }

    /**
     * Returns divider2, the view bound to R.id.ota_rl, which is the OTA prompt row;
     * FirmwareUpdateCallback stores the latest version in its tag.
     */
    public static View getOtaView(FindDeviceDetailView view) {
        return view.divider2;
    }

    public static void dismissProgressDialogFor(FindDeviceDetailView view) {
        view.dismissProgressDialog();
    }

    public static TextView getClearDataHint(FindDeviceDetailView view) {
        return view.clearDataHint;
    }

    public static HyperCardView getClearDataLayout(FindDeviceDetailView view) {
        return view.clearDataCard;
    }

    public static TextView getTitleText(FindDeviceDetailView view) {
        return view.clearDataText;
    }

    public static void setRefreshing(FindDeviceDetailView view, boolean refreshing) {
        view.refreshing = refreshing;
    }

    public static void onBelsaDexClick(FindDeviceDetailView view) {
        view.trackNovClick();
    }


    // Dialog click handler that intentionally does nothing.
    public static void doNothing(DialogInterface dialogInterface, int which) {
    }


    /**
     * Writes a new firmware version into the first ComponentInfo and pushes the device through
     * localUpdateDevice. It does nothing without a device, with an empty version, or when the
     * device has no components. startOta's finish step calls it through callSetFirmwareVersion.
     */
    private void setFirmwareVersion(String version) {
        ComponentInfo componentInfo;
        if (this.deviceWithComponent == null || TextUtils.isEmpty(version)) {
            return;
        }
        List<ComponentInfo> components = this.deviceWithComponent.getDevice().getComponentInfo();
        if (components == null || components.isEmpty()) {
            componentInfo = null;
        } else {
            componentInfo = components.get(0);
        }
        if (componentInfo != null) {
            componentInfo.setFirmwareVersion(version);
            DeviceListBusiness.getInstance().localUpdateDevice(this.deviceWithComponent.getDevice());
        }
    }


    public final void updateComponent(DeviceWithComponent deviceWithComponent) {
        updateDeviceInfo(deviceWithComponent);
    }


    private void initViews() {
        // Fills control_card_container first, so views that come from the control-card layout are
        // in the tree when the lookups below run.
        inflateControlCard();
        this.contentLayout = (LinearLayout) findViewById(R.id.normal_root);
        this.pinTop = (LinearLayout) findViewById(R.id.pin_top);
        this.nestedScrollView = findViewById(R.id.nested_scroll_view);
        this.bluetoothCard = (HyperCardView) findViewById(R.id.iphone_connect_help);
        this.viewHelp = (TextView) findViewById(R.id.view_help);
        this.deviceName = (TextView) findViewById(R.id.device_name);
        this.batteryCard = (HyperCardView) findViewById(R.id.hc_lost_mode);
        this.addressText = (TextView) findViewById(R.id.device_address);
        this.mStatusTv = (TextView) findViewById(R.id.device_version);
        this.headerView = (LinearLayout) findViewById(R.id.device_time_battery_container);
        this.addressText2 = (TextView) findViewById(R.id.device_address_time);
        this.distanceText = (TextView) findViewById(R.id.tv_distance);
        this.noiseCard = (HyperCardView) findViewById(R.id.play_sound_container);
        this.noiseIcon = (ImageView) findViewById(R.id.play_sound_img);
        this.loadingBar = (ProgressBar) findViewById(R.id.play_sound_loading);
        this.statusText = (TextView) findViewById(R.id.play_sound_text);
        this.detailText = (TextView) findViewById(R.id.play_sound_text_tip);
        this.locationCard = (HyperCardView) findViewById(R.id.route_container);
        this.mBelsaDexCard = (HyperCardView) findViewById(R.id.precise_find_container);
        this.clearDataCard = (HyperCardView) findViewById(R.id.hcv_clear_data);
        this.closeButton = findViewById(R.id.close_button);
        this.mInviteUserLabel = (TextView) findViewById(R.id.remove_device);
        this.lostModeContainer = findViewById(R.id.lost_mode_container);
        this.actionSectionView = findViewById(R.id.location_history);
        this.divider2 = findViewById(R.id.ota_rl);
        this.otaClose = findViewById(R.id.ota_x);
        this.batteryIcon = (ImageView) findViewById(R.id.device_battery);
        this.navigationText = (TextView) findViewById(R.id.tv_navigation);
        this.navigateText = (TextView) findViewById(R.id.tv_navigation_tip);
        this.batteryContainer = (ViewGroup) findViewById(R.id.battery_root);
        this.onlineNotifyTitle = (TextView) findViewById(R.id.tv_device_online_notify_title);
        this.onlineHintText = (TextView) findViewById(R.id.tv_device_online_notify_hint);
        this.navigationIcon = (ImageView) findViewById(R.id.iv_navigation);
        this.belsaDexText = (TextView) findViewById(R.id.tv_precise_find);
        this.belsaDexIcon = (ImageView) findViewById(R.id.iv_precise_find);
        this.belsaDexTip = (TextView) findViewById(R.id.tv_precise_find_tip);
        this.actionLayout = (LinearLayout) findViewById(R.id.clear_data_container);
        this.clearDataHint = (TextView) findViewById(R.id.tv_clear_data_hint);
        this.clearDataText = (TextView) findViewById(R.id.tv_clear_data);
        this.locatingProgress = (ProgressBar) findViewById(R.id.loading_view);
        this.messageLocationView = findViewById(R.id.ll_send_message_tip);
        this.closeSendMessageButton = findViewById(R.id.close_send_message_location);
        this.batteryText = (TextView) findViewById(R.id.tv_battery);
        this.mDeviceStatusHintTv = (TextView) findViewById(R.id.tv_lost_state_hint);
        this.mInfoTv = (TextView) findViewById(R.id.tv_lost_state_text);
        this.lostNotifyStateText = (TextView) findViewById(R.id.tv_lost_notify_state_text);
        this.actionView = findViewById(R.id.ll_lost_notify);
        this.divider = findViewById(R.id.ll_online_notify);
        this.noiseSwitch = (SlidingSwitchCompat) findViewById(R.id.ssc_switch_online_notify);
        this.deviceCardView = (HyperCardView) findViewById(R.id.hc_lost_notify);
        this.lostNotifyToDeviceText = (TextView) findViewById(R.id.tv_lost_notify_to_some_device);
        this.closeMessageButton = findViewById(R.id.tv_rename);
        this.mWarningView = findViewById(R.id.tag_low_power);
        this.mWarningTv = (TextView) findViewById(R.id.tv_low_power);
        this.lostIcon = findViewById(R.id.icon_lost);
        this.actionIcon = (ImageView) findViewById(R.id.lost_notify_icon);
        this.actionTitle = (TextView) findViewById(R.id.lost_notify_text);
        this.playNoiseSpace = findViewById(R.id.card_space);
        this.bluetoothConnectLayout = (TextView) findViewById(R.id.bluetooth_connect_layout);
        this.refreshIcon = (ImageView) findViewById(R.id.refresh_button);
        // The accessibility delegates below make each card or row announce a fixed label and
        // present itself to accessibility services as a Button.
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
        this.mExceptionRemoveLabel = (TextView) findViewById(R.id.exception_remove);
        ViewAccessibilityUtils.makeAccessible(this.lostModeContainer);
        ViewAccessibilityUtils.makeAccessible(this.actionSectionView);
        ViewAccessibilityUtils.makeAccessible(this.actionLayout);
        ViewAccessibilityUtils.makeAccessible(this.mInviteUserLabel);
        ViewAccessibilityUtils.makeAccessible(this.messageLocationView);
        ViewAccessibilityUtils.makeAccessible(this.actionView);
        ViewAccessibilityUtils.makeAccessible(this.divider);
        ViewAccessibilityUtils.makeAccessible(this.closeMessageButton);
        this.refreshIcon.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.try_again_refresh));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.lostModeContainer.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Example: with mInfoTv visible the description becomes the last_state text
                // followed directly by mInfoTv's text, with no separator; when mInfoTv is hidden
                // only last_state is read.
                String description = FindDeviceDetailView.this.getContext().getString(R.string.last_state);
                if (FindDeviceDetailView.getLostStateTextView(FindDeviceDetailView.this) != null
                        && FindDeviceDetailView.getLostStateTextView(FindDeviceDetailView.this).getVisibility() == View.VISIBLE) {
                    description = description + FindDeviceDetailView.getLostStateTextView(FindDeviceDetailView.this).getText();
                }
                accessibilityNodeInfo.setContentDescription(description);
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.actionSectionView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.location_record));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.actionLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.clear_data));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.mInviteUserLabel.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.remove_device));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.noiseCard.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.play_audio));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.locationCard.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setContentDescription(FindDeviceDetailView.this.getContext().getString(R.string.route));
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        // Kept in a field so updateNotifySettings can attach it only while the online-notify
        // switch is enabled and detach it before its own setChecked calls.
        this.onlineNotifyCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FindDeviceDetailView.this.onOnlineNotifyChanged(compoundButton, isChecked);
            }
        };
        // Runs after every card has been looked up, since it recolours them.
        applyNotSupportedCardColors();
    }


    // Static bridges to this view's members for callers that hold the view as a parameter.
    public static void callRefreshSoundViews(FindDeviceDetailView view) {
        // Dims the noise card through resetPlayControls; lyraListener uses it when the paired
        // device goes inactive.
        view.resetPlayControls();
    }


    public static void callUpdateNoiseState(FindDeviceDetailView view, boolean isNoise) {
        view.updateNoiseState(isNoise);
    }


    public static boolean callIsBusy(FindDeviceDetailView view) {
        return view.isBusy();
    }


    public static void callPlayEnterAnimation(FindDeviceDetailView view, AppCompatActivity activity, int startX, int startY, int startSize) {
        // Forwards the click's x, y and width to checkUwbFeature, which either offers an OS update
        // or opens the precise-find page.
        view.checkUwbFeature(activity, startX, startY, startSize);
    }


    public static void callDimLostNotifyViews(FindDeviceDetailView view) {
        view.dimLostNotifyViews();
    }


    public static void callRefreshActionViews(FindDeviceDetailView view) {
        // Returns the lost-notify views to full strength through resetViewStates.
        view.resetViewStates();
    }


    public static void callRefreshHeaderViews(FindDeviceDetailView view) {
        view.updateTitle();
    }


    public static void callRefreshLocationViews(FindDeviceDetailView view) {
        view.updateLocationInfo();
    }


    public static void callRefreshNotifyViews(FindDeviceDetailView view) {
        view.updateNotifySettings();
    }


    public static String callGetFirmwareVersion(FindDeviceDetailView view) {
        return view.getFirmwareVersion();
    }


    public static void callUpdateActivatedState(FindDeviceDetailView view, boolean activated) {
        // Puts the noise card in its pending look through setNoiseActivated; the reminder dialogs
        // call it on confirm.
        view.setNoiseActivated(activated);
    }


    public static void callSetFirmwareVersion(FindDeviceDetailView view, String version) {
        view.setFirmwareVersion(version);
    }



    public static void callSetBatteryStatus(FindDeviceDetailView view, int batteryLevel, boolean charging, boolean isShow) {
        // Lets the battery receiver write the badge from its own callback.
        view.setBatteryStatus(batteryLevel, charging, isShow);
    }


    /**
     * Chooses a battery source for the shown device. The phone running the app reads the system
     * battery broadcast; any other device first drops that receiver, then takes the current
     * component's info for watches and bands near the phone or for single-component devices, and
     * resolveBatteryInfo otherwise. Levels above 100 show as 100 and negative levels hide the
     * badge. Example: 105 shows 100; -1 is logged and hidden.
     */
    public final void updateBatteryInfo() {
        if (TextUtils.equals(this.deviceWithComponent.getDevice().getFid(), DeviceFidManager.getFid(getContext()))) {
            startBatteryMonitorIfNeeded();
            return;
        }
        // Another device is shown, so the system battery receiver left from showing this phone
        // must stop writing into the badge.
        unregisterBatteryReceiver();
        BatteryInfo batteryInfo;
        if (DeviceExtensionsKt.isWatchOrBand(this.deviceWithComponent) && DeviceExtensionsKt.isLyraComponentNear(this.deviceWithComponent)) {
            batteryInfo = DeviceExtensionsKt.getCurrentComponentInfo(this.deviceWithComponent).getBatteryInfo();
            // Battery info older than one minute is requested again.
            boolean needRequest;
            if (batteryInfo != null) {
                // Example: info updated 90000 ms ago exceeds 60000, so a fresh GET_DEVICE_INFO is
                // sent; the badge still shows the cached value now, and the answer is stored
                // through LyrDeviceStateManager.
                needRequest = TimeUtils.currentServerTime() - batteryInfo.getClientUpdateTime() > 60000L;
            } else {
                needRequest = true;
            }
            Logger.info("FindDeviceDetailView", "updateDeviceInfo: needRequest " + needRequest + " batteryInfo = " + batteryInfo);
            if (needRequest) {
                requestWatchBatteryInfo(this.deviceWithComponent);
            }
        } else if (DeviceExtensionsKt.isSingleComponentDevice(this.deviceWithComponent.getDevice())) {
            batteryInfo = DeviceExtensionsKt.getCurrentComponentInfo(this.deviceWithComponent).getBatteryInfo();
        } else {
            batteryInfo = resolveBatteryInfo(this.deviceWithComponent);
        }
        if (batteryInfo == null) {
            setBatteryStatus(0, false, false);
            return;
        }
        boolean charging = batteryInfo.getCharging();
        int batteryLevel = batteryInfo.getBatteryLevel();
        if (batteryLevel >= 100) {
            batteryLevel = 100;
        }
        if (batteryLevel < 0) {
            Logger.warn(DeviceNameUtils.getDeviceName3(this.deviceWithComponent) + " batteryLevel:" + batteryLevel);
            setBatteryStatus(batteryLevel, charging, false);
        } else {
            setBatteryStatus(batteryLevel, charging, true);
        }
    }


    /**
     * Greys the lost-notify row and disables its click; resetViewStates restores alpha 1.0 and
     * enables it again.
     */
    public final void dimLostNotifyViews() {
        this.actionView.setEnabled(false);
        this.actionIcon.setAlpha(0.4f);
        this.actionTitle.setAlpha(0.4f);
        this.lostNotifyToDeviceText.setAlpha(0.4f);
        this.lostNotifyStateText.setAlpha(0.4f);
    }


    /**
     * Returns a fresh map on each call, empty when no device is shown, so callers can add
     * click_element before sending it.
     */
    private Map<String, Object> getCommonStatParam() {
        Map<String, Object> hashMap = new HashMap<>();
        DeviceWithComponent deviceWithComponent = this.deviceWithComponent;
        if (deviceWithComponent == null) {
            return hashMap;
        }
        hashMap.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
        hashMap.put("dev_model", DeviceNameUtils.getDeviceNameForDevice(this.deviceWithComponent.getDevice()));
        return hashMap;
    }


    /**
     * Returns null when no device is shown, an empty string when the device has no components, and
     * otherwise the first component's version; updateRemoveLabels formats it into ota_version and
     * FirmwareUpdateCallback compares it with the latest version.
     */
    private String getFirmwareVersion() {
        if (this.deviceWithComponent == null) {
            return null;
        }
        List<ComponentInfo> components = this.deviceWithComponent.getDevice().getComponentInfo();
        ComponentInfo componentInfo = (components == null || components.isEmpty()) ? null : components.get(0);
        return componentInfo == null ? "" : componentInfo.getFirmwareVersion();
    }


    @Nullable
    private List<LocationInfo> getLocationInfos() {
        // For component "0" the location lists of all components are concatenated, skipping
        // components without a list; for any other component its own list is returned and may be
        // null.
        if (this.deviceWithComponent.getComponentId().equals("0")) {
            List<ComponentInfo> components = this.deviceWithComponent.getDevice().getComponentInfo();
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
        return DeviceExtensionsKt.getCurrentComponentInfo(this.deviceWithComponent).getLocationList();
    }


    /**
     * Asks CmdSender to close this fid's "channel_ble" link after a delay, but leaves it open
     * while a noise request is in flight or OTA is in progress. pause and onBackViewClick call it
     * when leaving the detail.
     */
    public void disconnectBleChannelIfNotInNoise() {
        if (this.deviceWithComponent == null || this.inNoiseProgress) {
            return;
        }
        if (FindPipeStateManager.getInstance().isOtaInProgress()) {
            Logger.info("FindDeviceDetailView", "disConnectBleChannelIfNotInNoiseProgress but otaState=" + FindPipeStateManager.getInstance().getOtaState());
            return;
        }
        CmdSender.INSTANCE.disconnectDelayed("channel_ble", this.deviceWithComponent.getDevice().getFid(), true);
    }


    /**
     * Noise card click: after the throttle check and a log line, updateActionByDevice picks the
     * start or stop path for the device type.
     */
    public final void onPlaySoundCardClick(View view) {
        if (isBusy()) {
            return;
        }
        StringBuilder append = new StringBuilder().append("detail view playSoundCard click ");
        DeviceWithComponent deviceWithComponent = this.deviceWithComponent;
        Logger.info(append.append(deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()).toString());
        updateActionByDevice();
    }


    /**
     * Shows or hides the battery badge. In night mode only a non-charging badge uses dark text;
     * every other case uses white. The icon moves in ten-point steps with boundaries at 15, 25 and
     * so on: charging at 95 or more picks battery_charge_100, 85 to 94 picks battery_charge_90,
     * down to 0 to 14 for battery_charge_10. Example: 47 charging gives battery_charge_50, 47 not
     * charging gives battery_50, and any negative level ends at battery_10.
     */
    @SuppressLint("SetTextI18n")
    public final void setBatteryStatus(int level, boolean isCharging, boolean hasData) {
        if (hasData) {
            batteryContainer.setVisibility(VISIBLE);
            batteryText.setText(Integer.toString(level));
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


    /**
     * Greys the route card and disables it; updateLocationText calls it when no usable location is
     * known, and restoreCardState reverses it.
     */
    public final void disableLocationCard() {
        locationCard.setEnabled(false);
        navigationIcon.setAlpha(0.4f);
        navigateText.setAlpha(0.4f);
    }


    /**
     * Bound to the rename view. Without a network it only toasts. Otherwise an in-flight noise is
     * stopped first, and the TagRenameView bottom sheet opens expanded and fixed in place; the
     * renamed device comes back through updateComponent. The context must be FindMainActivity.
     */
    public final void onRingClick(View v) {
        if (isBusy()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(Application.getCurrent())) {
            Toast.makeText(Application.getCurrent(), R.string.error_network, Toast.LENGTH_SHORT).show();
        } else {
            if (inNoiseProgress) {
                stopNoise(false);
            }
            BottomSheetModalUIHelper helper = ((FindMainActivity) this.getContext()).getBottomSheetHelper();
            if (helper != null) {
                helper.orderStartBottomSheet(new BottomSheetConfig.Builder(new TagRenameView(this.getContext(), this.deviceWithComponent.getDevice(), c -> this.updateComponent(c)), "TagRenameView")
                        .setInitialState(CustomBottomSheetBehavior.STATE_EXPANDED).setDragHandleViewEnabled(false).setDraggable(false).build());
            }
        }
    }


    /**
     * Writes the address and age lines, enables or disables the route card, and drives the
     * locating spinner. A user SMS-locate request newer than the latest location shows the
     * locating state for the rest of an 8000 ms window: a request 3000 ms ago gives
     * showLocatingState(5000). Without any location clientUpdateTime is Long.MAX_VALUE, so that
     * branch cannot fire.
     */
    public final void updateLocationText(String detailInfo, String dateInfo) {
        long userMessageLocateTime = AppPrefs.getUserMessageLocationTime(Application.getCurrent(), deviceWithComponent.getDevice().getFid());
        long currentTime = System.currentTimeMillis();
        LocationInfo latestLocationInfo = AddressUtil.getLatestLocation(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent));
        long clientUpdateTime = latestLocationInfo != null ? latestLocationInfo.getClientUpdateTime() : Long.MAX_VALUE;
        addressText.setVisibility(View.VISIBLE);
        if (clientUpdateTime < userMessageLocateTime) {
            long diffTime = currentTime - userMessageLocateTime;
            if (diffTime < 8000L) {
                showLocatingState(8000L - diffTime);
            }
        }
        addressText.setText(detailInfo);

        // The route card is usable only with a date, a known address and a latest location; its
        // click opens the map with that captured location.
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
        // The spinner starts only when the device reports locating, the address is known and the
        // last start was more than 59000 ms ago or never; message 2 then hides it after 10000 ms.
        // Example: started 30000 ms ago and still locating, so there is no restart, and since
        // 30000 exceeds 10000 the spinner is hidden.
        long interval = System.currentTimeMillis() - lastLocateTime;
        boolean flag = lastLocateTime == 0 || interval > 59000L;
        boolean locating = deviceWithComponent.getDevice().isLocating();
        if (locating && isKnownAddress(detailInfo) && flag) {
            locatingProgress.setVisibility(View.VISIBLE);
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(2, 10000L);
            lastLocateTime = System.currentTimeMillis();
        } else if (lastLocateTime != 0 && interval > 10000L) {
            locatingProgress.setVisibility(View.GONE);
        } else if (!locating) {
            locatingProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Dims the noise card and makes it unclickable, but leaves it alone while a noise request is
     * in flight so its spinner stays visible. updateNoiseState makes it usable again.
     */
    public final void resetPlayControls() {
        if (!inNoiseProgress) {
            noiseIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            noiseCard.setClickable(false);
            noiseIcon.setAlpha(0.4f);
            statusText.setAlpha(0.4f);
            detailText.setAlpha(0.4f);
        }
    }


    /**
     * Close button: stops an in-flight noise with accessoryNoise true, or else releases the BLE
     * channel, then asks the host to close the detail with isRemove false. Nothing happens when no
     * device is shown.
     */
    public final void onBackViewClick(View v) {
        if (!isBusy()) {
            Logger.info("detail view backView click " + ((deviceWithComponent == null) ? "null" : deviceWithComponent.getDevice().getFid()));
            if (this.deviceWithComponent != null) {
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


    /**
     * Shows the straight-line distance from the phone's own fix to the device. The code treats
     * calculateDistance as kilometres: under 1 it shows whole metres, and under 20 m the nearby
     * text. Example: 0.35 gives 350 m, 0.015 gives 15 m and so nearby, 2.36 gives "2.4" km with
     * HALF_UP and plural quantity 2. Without an own fix, a known address or a device point the
     * text is cleared, and adjustExtraInfoLayout later hides an empty text.
     */
    public final void updateDeviceDistance(String detailInfo) {
        LocationResult selfLocation = SelfDeviceLocationBusiness.getInstance().getLocation();

        if (selfLocation != null && isKnownAddress(detailInfo)) {
            GpsInfo gpsInfo = AddressUtil.getGpsInfoByCoordinate(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent), selfLocation.coordinate);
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


    /**
     * Main entry for new device data. The body runs only on the main thread; other threads re-post
     * the same call. A different fid or component counts as a new device and resets per-device
     * state, while the same one only takes the new FDevice. The refresh calls then run in an order
     * some rely on: updateActionButtons reads the displayState that updateLostState sets, and
     * adjustExtraInfoLayout reads the distance text that updateLocationInfo writes.
     */
    public void updateDeviceInfo(@Nullable DeviceWithComponent deviceWithComponent) {
        // Captured before replacement so refreshDeviceInfo can tell whether the paired-phone hint
        // needs rebuilding.
        DeviceWithComponent oldDevice = this.deviceWithComponent;

        if (deviceWithComponent == null) {
            return;
        } else if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            boolean isSameDevice = (this.deviceWithComponent != null &&
                    deviceWithComponent.getDevice().getFid().equals(this.deviceWithComponent.getDevice().getFid()) &&
                    deviceWithComponent.getComponentId().equals(this.currentComponentId));

            long currentTime = System.currentTimeMillis();
            if ((currentTime - this.lastLogTime) > 3000L) {
                String compId = deviceWithComponent.getComponentId();
                String shortInfo = deviceWithComponent.getDevice().simpleString();
                Logger.info("PCF_ updateDeviceInfo ComponentId:" + compId + " , " + shortInfo + " isSameDevice: " + isSameDevice);
                this.lastLogTime = currentTime;
            }

            if (!isSameDevice) {
                if (this.deviceWithComponent != null) {
                    // Switching devices first stops any noise the previous one was playing.
                    stopNoise(false);
                }

                // Drops every pending handler task of the previous device, including 60000 ms
                // noise resets, waiting-text posts and locating timeouts.
                handler.removeCallbacksAndMessages(null);
                this.currentComponentId = deviceWithComponent.getComponentId();
                this.deviceWithComponent = deviceWithComponent;

                // Runs after the new device is stored because it reads deviceWithComponent; a
                // noise the server reports as playing puts the card into its active look.
                syncNoiseState();
                divider2.setVisibility(GONE);

                // Lets updateComponentCard ask again for the new device's firmware, since the OTA
                // row was just hidden.
                firmwareUpdated = false;
            } else {
                // Keeps the stored component id and takes only the new FDevice.
                this.deviceWithComponent = new DeviceWithComponent(this.deviceWithComponent.getComponentId(), deviceWithComponent.getDevice());
            }

            startTimerUpdate();

            updateLostState(this.deviceWithComponent.getDevice());
            checkShowMessageLocation(this.deviceWithComponent);
            registerListeners();
            updateComponentCard(this.deviceWithComponent);
            updateTitle();
            updateBatteryWarning();
            updateNotifySettings();
            updateActionButtons();
            updateAccessoryViews();
            updateRemoveLabels();
            updateLocationInfo();
            refreshDeviceInfo(oldDevice);
            adjustExtraInfoLayout();
            return;
        } else {
            // An update from another thread (a refresh mission, the device list) runs on the main thread.
            post(() -> this.updateDeviceInfo(deviceWithComponent));
            return;
        }
    }


    /**
     * Starts or stops a noise through NoiseBusiness's paired-accessory calls. An active card means
     * stop, and with no stop command nothing is sent. Starting needs isAirpodsConnect: with a
     * connection a reminder dialog asks first, and its confirm shows the spinner, starts the noise
     * and writes the waiting text after 5000 ms; without one a toast shows and the flag is cleared
     * at once. The 60000 ms reset is scheduled before the dialog is answered.
     */
    public final void doAirpodsNoise() {
        inNoiseProgress = true;
        boolean isActivated = noiseCard.isActivated();
        boolean stopFirst = lacksStopNoiseCommand() && isActivated;
        if (stopFirst) {
            return;
        }
        if (isActivated) {
            setNoiseActivated(true);
            NoiseBusiness.getInstance(Application.getCurrent()).stopAirPodsNoise(deviceWithComponent.getDevice());
        } else {
            boolean airpodsConnect = NoiseBusiness.getInstance(Application.getCurrent()).isAirpodsConnect(deviceWithComponent.getDevice());
            Logger.info("FindDeviceDetailView", "doAirpodsNoise, connect: " + airpodsConnect);
            if (airpodsConnect) {
                NoiseDialogUtils.showNoiseRemindDialog(getContext(), new NoiseDialogUtils.OnConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        FindDeviceDetailView.callUpdateActivatedState(FindDeviceDetailView.this, false);
                        NoiseBusiness.getInstance(Application.getCurrent())
                                .doAirPodsNoise(FindDeviceDetailView.getDeviceWithComponent(FindDeviceDetailView.this).getDevice());
                        FindDeviceDetailView.getMainHandler(FindDeviceDetailView.this).postDelayed(new Runnable() {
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
                Toast.makeText(getContext(), R.string.noise_connect_error, Toast.LENGTH_LONG).show();
                inNoiseProgress = false;
                return;
            }
        }
        // Once a noise is started or stopped above, the noise state is ended after 60 s, so the
        // card does not stay stuck in progress.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FindDeviceDetailView.setNoiseInProgress(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }


    /**
     * The refresh callback may arrive off the main thread, so the reset and the host notification
     * are posted to the view's thread.
     */
    public final void onRefreshResult(FDevice device, ShareInfo info) {
        post(() -> onDeviceRefreshed(device));
    }


    /**
     * Decides the lost-mode and clear-data entries. The phone running the app shows lost mode
     * only. A pad or phone of the signed-in account shows both unless displayState is 4; other
     * devices of the account, and wiped ones, show lost mode only; devices of other accounts show
     * neither.
     */
    public final void updateActionButtons() {
        boolean isSameDevice = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(this.getContext()));
        boolean selfDevice = DeviceFidManager.getFid(Application.getCurrent()).equals(deviceWithComponent.getDevice().getFid());
        if (selfDevice) {
            lostModeContainer.setVisibility(VISIBLE);
            actionLayout.setVisibility(GONE);
            return;
        }
        if (isSameDevice && displayState != 4 && deviceWithComponent.getDevice().isPadOrPhone()) {
            lostModeContainer.setVisibility(VISIBLE);
            actionLayout.setVisibility(VISIBLE);
        } else if(isSameDevice){
            this.lostModeContainer.setVisibility(VISIBLE);
            actionLayout.setVisibility(View.GONE);
        } else {
            lostModeContainer.setVisibility(GONE);
            actionLayout.setVisibility(GONE);
        }
    }


    /**
     * Noise for bluetooth-reached accessories. Bluetooth off toasts and returns without touching
     * the flag. An active card sends stopDeviceNoise. An earphone that isWearing reports as worn
     * first shows the reminder dialog; anything else shows the spinner, sends
     * doBluetoothDeviceNoise and writes the waiting text after 5000 ms. The flag is cleared after
     * 60000 ms even if no callback arrives.
     */
    public final void doBluetoothNoise() {
        // 检测蓝牙状态
        if (BleUtil.isBluetoothOff(getContext())) {
            Toast.makeText(getContext(), getContext().getText(R.string.bluetooth_not_open), Toast.LENGTH_SHORT).show();
            return;
        }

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
            if (DeviceExtensionsKt.isEarPhone(deviceWithComponent) && DeviceExtensionsKt.isWearing(deviceWithComponent)) { // 耳机正在佩戴
                Logger.info("FindDeviceDetailView", "before blt device noise, is wearing: " + true);

                NoiseDialogUtils.showNoiseRemindDialog(getContext(), new NoiseDialogUtils.OnConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        FindDeviceDetailView.callUpdateActivatedState(FindDeviceDetailView.this, false);
                        NoiseBusiness.getInstance(Application.getCurrent())
                                .doBluetoothDeviceNoise(FindDeviceDetailView.getDeviceWithComponent(FindDeviceDetailView.this));
                        FindDeviceDetailView.getMainHandler(FindDeviceDetailView.this).postDelayed(new Runnable() {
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
                FindDeviceDetailView.setNoiseInProgress(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }


    /**
     * Starts a detail refresh for the shown component unless one is running. startRefreshAnimation
     * sets refreshing, and resetRefreshState clears it when onRefreshResult posts back.
     */
    public final void onRefreshClick(View v) {
        if (isBusy()) {
            return;
        }

        if (!refreshing) {
            if (deviceWithComponent != null && deviceWithComponent.getDevice() != null) {
                RefreshBusiness.getInstance().refreshDeviceDetail(this.deviceWithComponent.getDevice(), (device, info) -> this.onRefreshResult(device, info), deviceWithComponent.getComponentId());
                this.startRefreshAnimation();
            }
        }
    }


    /**
     * Asks IotCmdManager for the latest firmware of an accessory with at least one component,
     * using the first component's did. firmwareUpdated is set before the request so later
     * updateComponentCard calls do not ask again; FirmwareUpdateCallback shows the OTA row when an
     * update is needed.
     */
    public final void checkFirmwareUpdate(DeviceWithComponent deviceWithComponent) {
        AccessoryDeviceInfo accessoryDeviceInfo = deviceWithComponent.getDevice().getAccessoryDeviceInfo();
        List<ComponentInfo> componentInfos = deviceWithComponent.getDevice().getComponentInfo();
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


    /**
     * Paired-phone noise via doIPhoneNoise, where true starts and false stops. A device reporting
     * notification permission off only toasts. Start and stop follow the same spinner, 5000 ms
     * waiting text and 60000 ms reset pattern as the other noise methods.
     */
    public final void doIPhoneNoise2() {
        AppleDeviceInfo appleDeviceInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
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
                FindDeviceDetailView.setNoiseInProgress(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }


    /**
     * Positive button of the remove dialog, despite the name: it hands the device type to
     * confirmRemoveByType.
     */
    public final void onNoiseDialogConfirm(String deviceType, DialogInterface dialogInterface, int which) {
        confirmRemoveByType(deviceType);
    }


    /**
     * Sets up the paired-phone hint and the noise card. For the apple_iphone type it needs
     * AppleDeviceInfo connected to this phone's trusted id while isLyraSwitchOn is false or
     * isSupportFindIphone is true. Other types get full-strength lost-notify views, a noise card
     * except for child_watch, no bluetooth card and no activity listener.
     */
    public final void refreshDeviceInfo(DeviceWithComponent oldDevice) {
        if (deviceWithComponent.getDevice().getDeviceType().equals("apple_iphone")) {
            String trustedDeviceLyraDid = DeviceChannel.getTrustedDeviceId(getContext());
            AppleDeviceInfo appleInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
            Logger.i("updateIphoneInfo, selfLyraId is " + trustedDeviceLyraDid + " appleDeviceInfo is " + appleInfo);
            // Without AppleDeviceInfo the listener is removed and the views are left as they were.
            if (appleInfo == null) {
                PairedDeviceStateManager.getInstance().removeActiveListener(lyraListener);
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
                    // On a rebuild the bluetooth hint names this phone, the lost-notify card shows
                    // with the online row hidden, the noise and lost-notify views are dimmed, and
                    // IosAppRunningTask checks whether the app answers; its result or lyraListener
                    // may undo the dimming.
                    final String selfDeviceName = DeviceListBusiness
                            .getInstance()
                            .getSelfDeviceName();
                    bluetoothCard.setVisibility(VISIBLE);
                    bluetoothConnectLayout
                            .setText(String.format(
                                    getResources().getString(R.string.iphone_bluetooth_not_connect),
                                    selfDeviceName
                            ));
                    PairedDeviceStateManager.getInstance().addActiveListener(lyraListener);
                    deviceCardView.setVisibility(VISIBLE);
                    divider.setVisibility(GONE);
                    lostNotifyToDeviceText.setText(getContext()
                            .getString(R.string.lost_notify_to_some_device, selfDeviceName));
                    if ("child_watch".equals(deviceWithComponent.getDevice().getDeviceType())) {
                        noiseCard.setVisibility(GONE);
                        playNoiseSpace.setVisibility(GONE);
                    } else {
                        noiseCard.setVisibility(VISIBLE);
                        playNoiseSpace.setVisibility(VISIBLE);
                    }
                    resetPlayControls();
                    dimLostNotifyViews();
                    fetchTask = new IosAppRunningTask(appleInfo.getDeviceLyraDid());
                    fetchTask.execute();
                }
            } else {
                // Connected to some other device: no noise card, no hint and no listener.
                playNoiseSpace.setVisibility(GONE);
                noiseCard.setVisibility(GONE);
                bluetoothCard.setVisibility(GONE);
                PairedDeviceStateManager.getInstance().removeActiveListener(lyraListener);
            }
        } else {
            resetViewStates();
            if ("child_watch".equals(deviceWithComponent.getDevice().getDeviceType())) {
                noiseCard.setVisibility(GONE);
                playNoiseSpace.setVisibility(GONE);
            } else {
                noiseCard.setVisibility(VISIBLE);
                playNoiseSpace.setVisibility(VISIBLE);
            }
            bluetoothCard.setVisibility(GONE);
            PairedDeviceStateManager.getInstance().removeActiveListener(lyraListener);
        }
    }


    /**
     * Noise for watches and bands near the phone, chosen by updateActionByDevice. It follows
     * doBluetoothNoise without the wearing dialog, and starting goes through doLryDeviceNoise.
     */
    public final void toggleBluetoothNoise() {
        if (BleUtil.isBluetoothOff(getContext())) {
            Toast.makeText(getContext(), getContext().getText(R.string.bluetooth_not_open),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        inNoiseProgress = true;
        boolean isOn = noiseCard.isActivated();
        if (lacksStopNoiseCommand() && isOn) {
            return;
        }
        if (isOn) {
            setNoiseActivated(true);
            NoiseBusiness.getInstance(Application.getCurrent())
                    .stopDeviceNoise(deviceWithComponent, false);
        } else {
            setNoiseActivated(false);
            handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    getStatusText(FindDeviceDetailView.this).
                            setText(getContext().getText(R.string.play_audio_status_waiting));
                    startNoiseWaiting(FindDeviceDetailView.this);
                }
            }, 5000L);
            NoiseBusiness.getInstance(
                    Application.getCurrent())
                    .doLryDeviceNoise(deviceWithComponent);
        }
        handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                setNoiseInProgress(FindDeviceDetailView.this, false);
            }
        }, 60000L);
    }


    /**
     * Points the list listener at the shown fid and adds this view as a noise listener. It runs on
     * every updateDeviceInfo; onDetachedFromWindow undoes both.
     */
    public final void registerListeners() {
        deviceDetailUpdateListener.setFid(deviceWithComponent.getDevice().getFid());
        DeviceListBusiness.getInstance().setDeviceDetailUpdateListener(deviceDetailUpdateListener);
        NoiseBusiness.getInstance(Application.getCurrent()).addListener(this);
    }


    /**
     * The phone running the app rings itself locally, using the owner's user name and the device
     * name.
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
     * Works out displayState from the lost and wipe info; devices that are neither pad/phone
     * nor mi_tag hide the lost section and keep their previous state.
     */
    public final void updateLostState(FDevice fDevice) {
        String lostExecutionStatus;
        String wipeStatus = "";
        String wipeExecutionStatus;
        if (fDevice.isPadOrPhone()) {
            this.batteryCard.setVisibility(View.VISIBLE);
            this.actionSectionView.setVisibility(View.VISIBLE);
        } else if (!fDevice.getDeviceType().equals("mi_tag")) {
            this.batteryCard.setVisibility(View.GONE);
            this.actionSectionView.setVisibility(View.GONE);
            return;
        } else {
            this.batteryCard.setVisibility(View.VISIBLE);
            this.actionSectionView.setVisibility(View.GONE);
        }
        // The phone running the app shows no lost-mode line or icon, and displayState is not
        // recalculated.
        if (fDevice.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
            this.mInfoTv.setVisibility(View.GONE);
            this.lostIcon.setVisibility(View.GONE);
            return;
        }
        this.mInfoTv.setVisibility(View.VISIBLE);
        String status = fDevice.getStatus();
        // Only a mi_tag without lost info gets here; it shows the normal state.
        if (fDevice.getLostInfo() == null && !fDevice.isPadOrPhone()) {
            displayState = 1;
            updateClearDataStatus();
            return;
        }
        LostModeInfo lostInfo = fDevice.getLostInfo();
        if (lostInfo == null || fDevice.getLostInfo().getExecutionInfo() == null) {
            lostExecutionStatus = "";
        } else {
            lostExecutionStatus = fDevice.getLostInfo().getExecutionInfo().getExecutionStatus();
        }
        // wipeStatus stays empty unless both the wipe info and its execution info exist, so the
        // wipe branches below are then skipped.
        if (fDevice.getWipeInfo() == null || fDevice.getWipeInfo().getExecutionInfo() == null) {
            wipeExecutionStatus = "";
        } else {
            wipeStatus = fDevice.getWipeInfo().getStatus();
            wipeExecutionStatus = fDevice.getWipeInfo().getExecutionInfo().getExecutionStatus();
        }
        // Wipe states win over lost states. Examples: wipe enable with pending execution gives 5;
        // status lost with pending lost execution gives 3; wipe disable while status is lost falls
        // through to the lost checks, so a successful lost execution gives 2.
        if (wipeStatus.equals("disable") && !status.equals("lost")) {
            displayState = 1;
        } else if (wipeStatus.equals("enable") && wipeExecutionStatus.equals("success")) {
            displayState = 4;
        } else if (wipeStatus.equals("enable") && wipeExecutionStatus.equals("pending")) {
            displayState = 5;
        } else if (wipeStatus.equals("enable") && wipeExecutionStatus.equals("timeout")) {
            displayState = 6;
        } else if (status.equals("lost") && lostExecutionStatus.equals("success")) {
            displayState = 2;
        } else if (status.equals("lost") && lostExecutionStatus.equals("pending")) {
            displayState = 3;
        } else {
            displayState = 1;
        }
        updateClearDataStatus();
    }


    /**
     * Two dialogs are used: connectDialog shows while connecting and installing, and
     * otaDialog shows percent progress from 0 to 100 during the transfer.
     */
    public final void startOta() {
        // The screen stays on during the update; every error or finish path clears the flag
        // again.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The connect dialog shows first; OTA_START swaps it for the progress dialog,
        // OTA_INSTALLING swaps back with the install message, and onMissionFinish or
        // onMissionError dismisses both.
        final ProgressDialog connectDialog = new ProgressDialog(getContext());
        connectDialog.setMessage(getContext()
                .getString(R.string.ota_connect_start));
        connectDialog.setCancelable(false);
        connectDialog.show();
        final ProgressDialog otaDialog = new ProgressDialog(getContext());
        otaDialog.setMessage(getContext().getString(R.string.ota_dialog_title));
        otaDialog.setMax(100);
        otaDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        otaDialog.setCancelable(false);
        Logger.i("FindDeviceDetailView", "OTABusiness otaRl click startOTA");
        // getTag() must be set on divider2 before this runs, or toString throws.
        Util.trackOtaClick(deviceWithComponent.getDevice(), this.divider2.getTag().toString(), "OK");
        // Mission callbacks may come from any thread, so each UI step is posted to handler;
        // anything that clears handler's queue, such as onStartNoise or a device switch, also
        // drops OTA UI posts not yet run.
        OTABusiness.getInstance().startOTA(deviceWithComponent.getDevice(), getContext(), new Mission.MissionStateListener() {
            public boolean otaStarted = false;

            // The toast reads ota_failed once OTA_START was seen and ota_connect_failed before it,
            // followed by the error code, or the text null when no event came. Example: code 5
            // after the start gives ota_failed followed by 5.
            public final void onErrorUi(ErrorEvent errorEvent, ProgressDialog otaDialog, ProgressDialog connectDialog) {
                String message;
                if (otaStarted) {
                    message = new StringBuilder().append(getContext().getString(R.string.ota_failed))
                            .append(errorEvent != null ? Integer.valueOf(errorEvent.code) : null).toString();
                } else {
                    message = new StringBuilder().append(getContext().getString(R.string.ota_connect_failed))
                            .append(errorEvent != null ? Integer.valueOf(errorEvent.code) : null).toString();
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionError progressDialog.dismiss");
                otaDialog.dismiss();
                connectDialog.dismiss();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            public final void onFinishUi(ProgressDialog otaDialog, ProgressDialog connectDialog) {
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionFinish progressDialog.dismiss");
                otaDialog.dismiss();
                connectDialog.dismiss();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            public final void onStepUi(Object otaStep, ProgressDialog connectDialog, ProgressDialog otaDialog) {
                OTAStepBean bean = (OTAStepBean) otaStep;
                // Unsuccessful step beans change nothing; failures arrive through onMissionError.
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
                        callSetFirmwareVersion(FindDeviceDetailView.this, bean.getVersion());
                    }
                }
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionError " + errorEvent);
                getMainHandler(FindDeviceDetailView.this).post(() -> onErrorUi(errorEvent, otaDialog, connectDialog));
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object outParams) {
                Logger.i("FindDeviceDetailView", "OTABusiness onMissionFinish " + outParams);
                getMainHandler(FindDeviceDetailView.this).post(() -> onFinishUi(otaDialog, connectDialog));
            }

            @Override
            public void onSendWorkData(Mission mission, Task task, Object data) {
                Logger.i("FindDeviceDetailView", "OTABusiness onSendWorkData " + data);
                if (data instanceof OTAStepBean) {
                    getMainHandler(FindDeviceDetailView.this).post(() -> onStepUi(data, connectDialog, otaDialog));
                }
            }
        });
    }


    /**
     * Positive button of the SMS-locate dialog. It sends the command, stores now as the user's
     * SMS-locate time and redraws. Because that time is now newer than the last location,
     * updateLocationText shows the locating state for about 8000 ms and checkShowMessageLocation
     * hides the tip.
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


    /**
     * Builds the header title. A component other than "0" uses component_title with the
     * component's name and the whole device's name; a device of another account is wrapped in
     * belong_to with the owner's user name. The same text goes to the exception layout's name.
     */
    public final void updateTitle() {
        String title = DeviceNameUtils.getDeviceName3(deviceWithComponent);
        if (!deviceWithComponent.getComponentId().equals("0")) {
            title = getContext().getString(R.string.component_title,
                    DeviceNameUtils.getDeviceName3(deviceWithComponent),
                    DeviceNameUtils.getDeviceName3(DeviceExtensionsKt
                            .toDeviceWithComponent(DeviceExtensionsKt.toFDevice(deviceWithComponent),
                                    "0")));
        }
        if (!deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()))) {
            title = getContext().getString(R.string.belong_to,
                    DeviceDataManager.INSTANCE.getUserNameFromUserId(
                            deviceWithComponent.getDevice().getUserId()),
                    title
            );
        }
        deviceName.setText(title);
        exceptionDeviceName.setText(title);
    }


    /**
     * Noise for remote phones and pads. The current activation goes to setNoiseActivated for the
     * spinner tint, and doRemotePhoneNoise receives its negation: an idle card starts, an active
     * card stops. Only a start schedules the waiting text.
     */
    public final void toggleRemotePhoneNoise() {
        inNoiseProgress = true;
        boolean isOn = noiseCard.isActivated();
        if (lacksStopNoiseCommand() && isOn) {
            return;
        }
        setNoiseActivated(isOn);
        NoiseBusiness.getInstance(getContext()).
                doRemotePhoneNoise(deviceWithComponent.getDevice(), !isOn);
        if (!isOn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStatusText(FindDeviceDetailView.this).
                            setText(getContext().getText(R.string.play_audio_status_waiting));
                    startNoiseWaiting(FindDeviceDetailView.this);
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
     * Copies the server's noise status onto the card when a device is first shown. Playing starts
     * the active look for the remaining time from calculateDuration, or 60000 ms when that is
     * negative; stopped ends it; any other or missing status leaves the card as it is.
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
        lostNotifyToDeviceText.setAlpha(1.0F);
        lostNotifyStateText.setAlpha(1.0F);
    }


    /**
     * Fills the lost-notify card and the online-notify switch. The switch listener is removed
     * first so the setChecked calls below do not reach onOnlineNotifyChanged.
     */
    public final void updateNotifySettings() {
        boolean isEnable;
        this.actionView.setVisibility(View.VISIBLE);
        this.noiseSwitch.setOnCheckedChangeListener(null);
        // Eligible types are mi_tag, mi_watch, mi_band, and mi_earphones in full mode whose main
        // account is the signed-in one.
        if (this.deviceWithComponent.getDevice().getDeviceType().equals("mi_tag") ||
                this.deviceWithComponent.getDevice().getDeviceType().equals("mi_watch") ||
                this.deviceWithComponent.getDevice().getDeviceType().equals("mi_band") ||
                (this.deviceWithComponent.getDevice().getDeviceType().equals("mi_earphones") &&
                        this.deviceWithComponent.getDevice().getAccessoryDeviceInfo().isFullMode() &&
                        this.deviceWithComponent.getDevice().getAccessoryDeviceInfo()
                                .getMiEarphonesInfo().isMainAccount() &&
                        this.deviceWithComponent.getDevice().getUserId().equals(AccountHelper
                                .getAccountName(Application.getCurrent())))) {
            boolean deviceOnlineNotifyState = LostNotifyBusiness.getInstance().getDeviceOnlineNotifyState(
                    this.deviceWithComponent.getDevice(), this.deviceWithComponent.getComponentId());
            Logger.i(deviceWithComponent.getDevice().getFid() +
                    " deviceOnlineNotifyState" + deviceOnlineNotifyState);
            boolean deviceLostNotifyState = LostNotifyBusiness.getInstance()
                    .getDeviceLostNotifyState(this.deviceWithComponent.getDevice(),
                            this.deviceWithComponent.getComponentId());
            this.noiseSwitch.setChecked(deviceOnlineNotifyState);
            this.lostNotifyToDeviceText.setText(this.getContext()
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
            // The switch is usable when it is already on or the device is not near. Otherwise it
            // is disabled and unchecked, and tapping the row shows a toast.
            if (deviceOnlineNotifyState || !LostNotifyBusiness.getInstance()
                    .deviceIsNear(deviceWithComponent.getDevice(),
                            deviceWithComponent.getComponentId())) {
                this.divider.setVisibility(View.VISIBLE);
                this.noiseSwitch.setEnabled(true);
                this.noiseSwitch.setOnCheckedChangeListener(onlineNotifyCheckedListener);
                this.divider.setOnClickListener(view -> toggleNoiseSwitch(view));
                this.onlineNotifyTitle.setAlpha(1.0F);
                this.onlineHintText.setAlpha(1.0F);
            } else {
                this.noiseSwitch.setEnabled(false);
                this.noiseSwitch.setChecked(false);
                // setOnClickListener below makes the row clickable again, so a tap still reaches
                // showNearNotOpenToast.
                this.divider.setClickable(false);
                this.divider.setVisibility(View.VISIBLE);
                this.divider.setOnClickListener(view -> showNearNotOpenToast(view));
                this.onlineNotifyTitle.setAlpha(0.6F);
                this.onlineHintText.setAlpha(0.6F);
            }


            // mi_tag and mi_earphones hide the card while DeviceFeatureConfig is disabled.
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
        // A paired phone connected to this device always shows the card, hides the online row, and
        // takes its state from the separate-notify info, treating missing info as off.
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
        // Watches and bands never show the online row, whatever the branches above set.
        if (DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
            divider.setVisibility(View.GONE);
        }
    }


    /**
     * Undoes disableLocationCard and also restores navigationText.
     */
    public final void restoreCardState() {
        locationCard.setEnabled(true);
        navigationIcon.setAlpha(1.0f);
        navigationText.setAlpha(1.0f);
        navigateText.setAlpha(1.0f);
    }


    /**
     * Opens the map for the location captured when updateLocationText bound this click, not a
     * newer one.
     */
    public final void openLocationMap(LocationInfo locationInfo, View view) {
        if (isBusy()) {
            return;
        }
        if (deviceWithComponent != null) {
            trackNovClick();
            List<GpsInfo> gpsInfoList = locationInfo.getGpsInfoTransformed();
            MapNavigator.openMap(getContext(), gpsInfoList, DeviceNameUtils.getDeviceName3(deviceWithComponent), 1,
                deviceWithComponent.getDevice());
        }
    }


    /**
     * Decides whether the precise-find card replaces the route card. It needs an eligible type,
     * bluetooth on, and the component near or a noise ringing; watches and bands measure nearness
     * with isLyraComponentNear. In the eligibility test && binds tighter than ||, so only the
     * earphone case needs the main account. A TAG near or ringing also triggers one firmware check
     * per shown device.
     */
    public final void updateComponentCard(DeviceWithComponent device) {
        if (device != null && device.getDevice() != null) {
            FDevice fDevice = device.getDevice();

            boolean currentDeviceIsEarDevice = DeviceExtensionsKt.isEarPhone(device) && DeviceExtensionsKt.isFullVersion(fDevice);
            boolean currentDeviceIsMainAccount = DeviceExtensionsKt.isMainAccount(fDevice);
            boolean isTag = DeviceExtensionsKt.isTAG(device);
            boolean isWatchOrBand = DeviceExtensionsKt.isWatchOrBand(device);
            boolean isIotDevice = DeviceExtensionsKt.isIotDevice(device);
            // 显示精确寻找卡片条件：耳机全量版本且主账号、TAG、手表手环、IoT设备
            boolean canShowLyra = currentDeviceIsEarDevice && currentDeviceIsMainAccount
                || isTag
                || isWatchOrBand
                || isIotDevice;
            boolean currentCompNearby = isWatchOrBand ?
                DeviceExtensionsKt.isLyraComponentNear(device) : DeviceExtensionsKt.componentIsNear(device);
            boolean isBluetoothOpen = BluetoothStateHelper.getInstance().isEnabled();
            // Example: a TAG that is not near but ringing, with bluetooth on, shows the
            // precise-find card.
            boolean showLyraMode = canShowLyra && (currentCompNearby || noiseRingActive) && isBluetoothOpen;
            // TAG 靠近或响铃成功时检查固件更新
            if (isTag && !firmwareUpdated) {
                Logger.debug("tag updateFirmwareInfo: isNear=" + currentCompNearby + " soundSuccess=" + noiseRingActive);
                if (currentCompNearby || noiseRingActive) {
                    checkFirmwareUpdate(device);
                }
            }
            Logger.info(String.format("PCF_updatePreciseCardByNear: compId=%s, fid=%s, canShowBelsaDexCard=%s, isNear=%s, soundSuccess=%s, isBluetoothOpen=%s, visible=%s",
                device.getComponentId(), fDevice.getFid(), canShowLyra,
                currentCompNearby, noiseRingActive, isBluetoothOpen, showLyraMode));
            switchNearCard(showLyraMode);
            return;
        }
        Logger.warn("updatePreciseCardByNear: deviceWithComponent or device is null");
    }


    public final void resetNoiseState() {
        updateNoiseState(false);
    }


    public final void onDeviceChanged(DeviceWithComponent component) {
        updateDeviceInfo(component);
    }


    /**
     * Shows exactly one of the precise-find card and the route card, attaches the click listener
     * only to a visible precise-find card, then re-measures the card heights.
     */
    public final void switchNearCard(boolean showLyraMode) {
        if (showLyraMode) {
            mBelsaDexCard.setVisibility(VISIBLE);
            locationCard.setVisibility(GONE);
            mBelsaDexCard.setOnClickListener(preciseCardClickListener);
        } else {
            mBelsaDexCard.setVisibility(GONE);
            locationCard.setVisibility(VISIBLE);
            mBelsaDexCard.setOnClickListener(null);
        }
        refreshLayoutForFont();
    }


    /**
     * Ends a refresh: tells the host about the refreshed device when one is given, clears
     * refreshing and stops the icon's rotation. onDetachedFromWindow passes null, so only the
     * reset runs; a non-null device needs actionCallback to be set.
     */
    public final void resetRefreshState(FDevice device) {
        if (device != null) {
            actionCallback.onDetailRefresh(device);
        }
        refreshing = false;

        if (refreshIcon != null) {
            refreshIcon.setImageResource(R.drawable.refresh_selector);
            Folme.clean(refreshIcon);
        }
    }


    /**
     * Row click for the online-notify switch; flipping the switch fires
     * onlineNotifyCheckedListener, which saves the new state.
     */
    public final void toggleNoiseSwitch(View view) {
        if (isBusy()) {
            return;
        }
        this.noiseSwitch.setChecked(!noiseSwitch.isChecked());
    }


    public final void adjustExtraInfoLayout() {
        // 不是默认字体的时候，不运行该方法，默认字体下才运行
        if (!DeviceExtensionsKt.isDefaultFontAndChinese(getContext())) {
            return;
        }
        // An empty distance is hidden and its parent grows to full height with centred content;
        // otherwise the parent wraps. The cast of the parent's layout params assumes the parent
        // sits in a LinearLayout.
        if (distanceText.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) distanceText.getParent();
            boolean needHideDistance = TextUtils.isEmpty(distanceText.getText());
            distanceText.setVisibility(needHideDistance ? GONE : VISIBLE);
            if (parent instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) parent;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                if (needHideDistance) {
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }


    /**
     * Called when the host pauses: the erase-data listener is cleared until refreshIfVisible
     * installs it again, and the BLE channel is released unless noise or OTA needs it.
     */
    public void pause() {
        Logger.debug("FindDeviceDetailView", "fragmentOnPause");
        // 离开详情页，清理数据状态Listener
        EraseDataBusiness.getInstance(Application.getCurrent()).setListener(null);
        disconnectBleChannelIfNotInNoise();
    }


    /**
     * Devices whose page is Thing get the thing wording, all others the device wording.
     */
    public final void showNearNotOpenToast(View view) {
        if (isBusy()) {
            return;
        }
        if (deviceWithComponent.getDevice().getShowInPage().equals("Thing")) {
            Toast.makeText(Application.getCurrent(), R.string.thing_is_near_need_not_open, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(Application.getCurrent(), R.string.device_is_near_need_not_open, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only mi_tag gets the low-battery tag, shown for a first-component level from 0 to 10: 8
     * shows it, 11 or -1 hides it. The three fixed numbers fill numeric slots of replace_battery,
     * and the battery name inside the result is coloured, so indexOf must find that name in the
     * formatted text. Other types hide the OTA row, the version line and the warning.
     */
    public final void updateBatteryWarning() {
        if (deviceWithComponent.getDevice().getDeviceType().equals("mi_tag")) {
            List<ComponentInfo> componentInfoList = deviceWithComponent.getDevice().getComponentInfo();
            if (componentInfoList == null || componentInfoList.isEmpty()
                || componentInfoList.get(0).getBatteryInfo() == null
                || componentInfoList.get(0).getBatteryInfo().getBatteryLevel() > 10
                || componentInfoList.get(0).getBatteryInfo().getBatteryLevel() < 0) {
                mWarningView.setVisibility(View.GONE);
            } else {
                mWarningView.setVisibility(View.VISIBLE);
                String dynamicPart = getContext().getString(R.string.battery_name);
                String replaceBatteryTip = getContext().getString(R.string.replace_battery);

                int tempPart = 1;
                int humidityPart = 2;
                int pressurePart = 3;
                String textChange = String.format(replaceBatteryTip, tempPart, humidityPart,
                    pressurePart, dynamicPart);
                SpannableString spannableString = new SpannableString(textChange);
                int startIndex = textChange.indexOf(dynamicPart);
                int endIndex = startIndex + dynamicPart.length();
                spannableString.setSpan(
                    new ForegroundColorSpan(getContext().getColor(R.color.app_blue_primary)), startIndex,
                    endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mWarningTv.setText(spannableString);
            }

        } else {
            divider2.setVisibility(View.GONE);
            mStatusTv.setVisibility(View.GONE);
            mWarningView.setVisibility(View.GONE);
        }
    }


    /**
     * Runs only when attached with a device: records the exposure, reinstalls the erase listener
     * that pause cleared, and refreshes the notify card.
     */
    public void refreshIfVisible() {
        if (attached && deviceWithComponent != null) {
            trackDetailExpose();
            registerEraseDataListener();
            updateNotifySettings();
        }
    }


    /**
     * Switches the card to a pending look: spinner instead of icon, connecting text, and no clicks
     * until updateNoiseState. Callers pass the card's current activation, so true gives the stop
     * tint and false the start tint; the activation itself changes later in updateNoiseState.
     */
    public final void setNoiseActivated(boolean activated) {
        noiseCard.setActivated(activated);
        noiseIcon.setVisibility(GONE);
        loadingBar.setVisibility(VISIBLE);
        if (activated) {
            loadingBar.setIndeterminateTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.noise_btn_color)));
        } else {
            loadingBar.setIndeterminateTintList(ColorStateList.valueOf(
                getContext().getColor(R.color.noising)));
        }
        detailText.setText(getContext().getText(R.string.play_audio_status_connecting));
        refreshLayoutForFont();
        // 禁止按钮再次点击
        noiseCard.setClickable(false);
    }


    /**
     * mi_tag shows the version line built from getFirmwareVersion and uses the thing wording on
     * both remove labels; other types hide the version line.
     */
    public final void updateRemoveLabels() {
        if (deviceWithComponent.getDevice().getDeviceType().equals("mi_tag")) {
            mStatusTv.setVisibility(View.VISIBLE);
            mExceptionRemoveLabel.setText(R.string.remove_thing);
            mInviteUserLabel.setText(R.string.remove_thing);
            mStatusTv.setText(String.format(Locale.getDefault(),
                getContext().getString(R.string.ota_version), getFirmwareVersion()));
        } else {
            mStatusTv.setVisibility(View.GONE);
            mExceptionRemoveLabel.setText(R.string.remove_device);
            mInviteUserLabel.setText(R.string.remove_device);
        }
    }


    /**
     * Returns the battery of the component with the given id. A level of 0 or less counts as
     * missing and returns null, as does no match, so pickLowerBattery and the fallbacks in
     * resolveBatteryInfo skip it. Example: a level of 0 gives null.
     */
    public final BatteryInfo findBatteryInfo(List<ComponentInfo> componentInfoList, String componentId) {
        for (ComponentInfo component : componentInfoList) {
            if (component != null && componentId.equals(component.getComponentId())) {
                BatteryInfo batteryInfo = component.getBatteryInfo();
                if (batteryInfo != null && batteryInfo.getBatteryLevel() <= 0) {
                    return null;
                }
                return batteryInfo;
            }
        }
        return null;
    }


    /**
     * Returns the lower of two batteries, or whichever one is present. Example: 40 and 70 give 40;
     * equal levels give the first.
     */
    public final BatteryInfo pickLowerBattery(BatteryInfo first, BatteryInfo second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first.getBatteryLevel() > second.getBatteryLevel() ? second : first;
    }


    /**
     * percent 1 shows the header fully with no shift; percent 0.5 half fades it and lifts
     * contentLayout by half the address height, 40 px for an 80 px address.
     */
    public void setHeaderAlpha(float percent) {
        headerView.setAlpha(percent);
        addressText.setAlpha(percent);
        contentLayout.setTranslationY(-(1 - percent) * addressText.getHeight());
    }


    /**
     * Battery for devices that are neither near watches or bands nor single-component. Full
     * version: "0" takes the lower of components "1" and "2", falling back to "4"; "1", "2" and
     * "4" take their own; "5" takes "1" else "4"; "6" takes "2" else "4". Otherwise only "0"
     * (lower of "1" and "2"), "1" and "2" are handled. Example: "0" with "1" at 30 and "2" at 55
     * gives 30. Any other id gives null, which hides the badge.
     */
    @Nullable
    public final BatteryInfo resolveBatteryInfo(DeviceWithComponent deviceWithComponent) {
        if (DeviceExtensionsKt.isFullVersion(deviceWithComponent.getDevice())) {
            switch (deviceWithComponent.getComponentId()) {
                case "0": {
                    BatteryInfo result = pickLowerBattery(
                        findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "1"),
                        findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "2"));
                    return result != null ? result : findBatteryInfo(
                        deviceWithComponent.getDevice().getComponentInfo(), "4");
                }
                case "1":
                case "2":
                case "4":
                    return findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), deviceWithComponent.getComponentId());
                case "5": {
                    BatteryInfo first = findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "1");
                    if (first != null) {
                        return first;
                    }
                    return findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "4");
                }
                case "6": {
                    BatteryInfo second = findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "2");
                    if (second != null) {
                        return second;
                    }
                    return findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "4");
                }
                default:
                    return null;
            }
        } else {
            switch (deviceWithComponent.getComponentId()) {
                case "0":
                    return pickLowerBattery(
                        findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "1"),
                        findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "2"));
                case "1":
                case "2":
                    return findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), deviceWithComponent.getComponentId());
                default:
                    return null;
            }
        }
    }


    /**
     * Opens the precise-find fragment over android.R.id.content with a back-stack entry, so back
     * removes it. On the main activity the bottom sheet must hide first, and a false from
     * hideBottomSheet cancels the open. The noise card's activation is passed into the fragment.
     */
    public final void openBelsaDexPage(AppCompatActivity appCompatActivity, int x, int y, int parentWidth) {
        if (deviceWithComponent == null) {
            Logger.error("FindDeviceDetailView", "openFindPrecisePage: deviceWithComponent is null");
            return;
        }
        if (appCompatActivity instanceof FindMainActivity) {
            FindMainActivity activity = (FindMainActivity) appCompatActivity;
            BottomSheetModalUIHelper bottomsheetHelper = activity.getBottomSheetHelper();
            if (bottomsheetHelper != null && !bottomsheetHelper.hideBottomSheet()) {
                Logger.info("FindDeviceDetailView", "PCF_ " + "belsadex hideBottomSheet false");
                return;
            }
        }

        BelsaDexFragment belsaDexFragment = BelsaDexFragment.Companion
            .getInstance(deviceWithComponent, x, y, parentWidth, noiseCard.isActivated());

        appCompatActivity.getSupportFragmentManager()
            .beginTransaction()
            .add(android.R.id.content, belsaDexFragment)
            .addToBackStack(null)
            .commit();
    }


    /**
     * Shows the removal progress dialog and closes find for the accessory; the result is posted to
     * the main thread and parsed by handleCloseFindResult with MiTagCallbackHelper for every
     * caller, watch and band removal included.
     */
    public final void closeAccessoryWithCallback(AccessoryCloseBean bean) {
        showRemoveProgressDialog();
        BusinessCloseAccessory.getInstance().closeAccessoryFind(bean, (code, ext)
            -> postCloseFindResult(bean, code, ext));
    }


    @SuppressLint("SetTextI18n")
    public final void updateClearDataStatus() {
        // 根据清除数据的各种状态，页面显示动态变化
        switch (displayState) {
            case 1:
                // 正常页面显示
                mDeviceStatusHintTv.setVisibility(View.GONE);
                batteryCard.setVisibility(View.VISIBLE);
                if (deviceWithComponent.getDevice().isPadOrPhone()) {
                    clearDataCard.setVisibility(View.VISIBLE);
                } else {
                    clearDataCard.setVisibility(View.GONE);
                }
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                clearDataHint.setVisibility(View.GONE);
                clearDataText.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                break;
            case 2:
                // 已开启丢失模式，展示开启时间
                mDeviceStatusHintTv.setVisibility(View.GONE);
                batteryCard.setVisibility(View.VISIBLE);
                if (deviceWithComponent.getDevice().isPadOrPhone()) {
                    clearDataCard.setVisibility(View.VISIBLE);
                } else {
                    clearDataCard.setVisibility(View.GONE);
                }
                String time = getContext().getResources().
                    getString(R.string.has_open_lost_mode_on);
                // State 2 is only set when lost execution info exists, so these lookups have data.
                // The has_open_lost_mode_on string serves as the SimpleDateFormat pattern.
                long dateMs = deviceWithComponent.getDevice().getLostInfo().getExecutionInfo().getExecutionTime();
                String formattedDate = new SimpleDateFormat(time, Locale.getDefault()).format(dateMs);
                mInfoTv.setText(formattedDate);
                clearDataText.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                clearDataHint.setVisibility(View.GONE);
                break;
            case 3:
                // 设备上线后开启
                mDeviceStatusHintTv.setVisibility(View.GONE);
                batteryCard.setVisibility(View.VISIBLE);
                if (deviceWithComponent.getDevice().isPadOrPhone()) {
                    clearDataCard.setVisibility(View.VISIBLE);
                } else {
                    clearDataCard.setVisibility(View.GONE);
                }
                mInfoTv.setText(R.string.will_open_when_device_online);
                clearDataText.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                clearDataHint.setVisibility(View.GONE);
                break;
            case 4:
                // 数据已清除
                mDeviceStatusHintTv.setVisibility(View.GONE);
                // States 4 to 6 dim the noise card and replace the address line with a wipe
                // message.
                resetPlayControls();
                batteryCard.setVisibility(View.GONE);
                clearDataCard.setVisibility(View.GONE);
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                addressText.setText(R.string.device_data_cleared);
                addressText.setTextColor(getResources().getColor(R.color.device_detail_info_text_color));
                clearDataText.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                clearDataHint.setVisibility(View.GONE);
                break;
            case 5:
                // 设备上线后清除数据
                mDeviceStatusHintTv.setVisibility(View.GONE);
                resetPlayControls();
                batteryCard.setVisibility(View.GONE);
                clearDataCard.setVisibility(View.GONE);
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                addressText.setText(R.string.will_clear_data_when_online);
                addressText.setTextColor(getResources().getColor(miuix.preference.R.color.miuix_color_deep_red_light_level1));
                // States 5 and 6 show a hint beside the clear-data title, so the title gets the
                // narrower maximum width.
                clearDataText.setMaxWidth((int) getContext()
                    .getResources().getDimension(R.dimen.tv_clear_data_max_width));
                clearDataHint.setVisibility(View.VISIBLE);
                clearDataHint.setText(R.string.detail_view_erase_data_pending_hint);
                break;
            case 6:
                // 清除数据超时
                mDeviceStatusHintTv.setVisibility(View.GONE);
                resetPlayControls();
                batteryCard.setVisibility(View.GONE);
                clearDataCard.setVisibility(View.GONE);
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                addressText.setText(R.string.clear_data_time_out);
                addressText.setTextColor(getResources().getColor(theme.R.color.miuix_color_deep_red_light_level1));
                clearDataText.setMaxWidth((int) getContext()
                    .getResources().getDimension(R.dimen.tv_clear_data_max_width));
                clearDataHint.setVisibility(View.VISIBLE);
                clearDataHint.setText(R.string.detail_view_erase_data_timeout_hint);
                break;
            default:
                break;
        }
    }


    /**
     * Receives the confirmCredentials result and starts the returned intent for result with the
     * stored request code. Because the confirm calls pass no activity, AccountManager hands back
     * the prompt intent in the bundle instead of launching it.
     */
    public class AccountIntentCallback implements AccountManagerCallback<Bundle> {
        public final int requestCode;

        public AccountIntentCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // A null future means it was cancelled or already handled; clearing it first makes one
            // result start at most one prompt.
            if (getConfirmCredentialsFuture(FindDeviceDetailView.this) == null) {
                return;
            }
            setConfirmCredentialsFuture(FindDeviceDetailView.this, null);

            Intent intent = null;
            try {
                Bundle bundle = future.getResult();
                intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            } catch (AuthenticatorException | IOException | OperationCanceledException | IllegalStateException e) {
                Logger.info(TAG,"get launch intent failed :" + e);
            }

            if (intent != null) {
                ((Activity)getContext()).startActivityForResult(intent, requestCode);
            }
        }
    }


    /**
     * Routes results by request code: the lost-mode and erase-data screens return result codes 17
     * to 21, mapped to dialogs or toasts; password confirmations with RESULT_OK continue erase or
     * removal; any other code goes to openOrCloseHelper. Nothing runs without a shown device.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult { requestCode : " + requestCode + ", resultCode : " + resultCode + " }");

        if (deviceWithComponent == null || deviceWithComponent.getDevice() == null) {
            Logger.info(TAG, "deviceWithComponent or its device is null, abort handleActivityResult");
            return;
        }

        if (REQUEST_CODE_OPEN_LOST_MODE == requestCode) {
            switch (resultCode) {
                // 17 carries the updated device and shows the lock result dialog.
                case 17:
                    if (data == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_LOST_MODE, data is null");
                        return;
                    }
                    FDevice deviceInfo = data.getParcelableExtra("device_info");
                    if (deviceInfo == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_LOST_MODE, deviceInfo is null");
                        return;
                    }
                    showLockResultDialog(deviceInfo);
                    break;
                case 18:
                    Toast.makeText(getContext(), R.string.lock_success_modify_info_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    Toast.makeText(getContext(), R.string.lock_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
                // 20 records which unlock toast was shown, using device_lost_status to tell a
                // cancelled wait from an unlock, then toasts with mi_tag wording when the returned
                // device is a mi_tag.
                case 20:
                    if (data == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_LOST_MODE, data is null");
                        return;
                    }
                    FDevice device = data.getParcelableExtra("device_info");
                    if (device == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_LOST_MODE, deviceInfo is null");
                        return;
                    }

                    String userId = AccountHelper.getAccountName(getContext());
                    Map<String, Object> param = new HashMap<>();
                    param.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
                    param.put("dev_model", DeviceNameUtils.getDeviceName3(deviceWithComponent));
                    param.put("member_dev_type", deviceWithComponent.getDevice().getUserId().equals(userId) ? "owner" : "family");
                    boolean isCancel = data.getBooleanExtra("device_lost_status", false);
                    if (isCancel) {
                        StatTracker.getInstance().trackExpose("expose_wait_lost_mode_cancel_success_toast", param);
                    } else {
                        StatTracker.getInstance().trackExpose("expose_lost_mode_execute_unlock_toast", param);
                    }

                    int string = R.string.unlock_success_toast;
                    if (device.getDeviceType().equals("mi_tag")) {
                        string = R.string.mi_tag_unlock_success_toast;
                    }
                    Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
                    break;
                case 21:
                    Toast.makeText(getContext(), R.string.unlock_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (REQUEST_CODE_OPEN_ERASE_DATA == requestCode) {
            switch (resultCode) {
                case 17:
                    if (data == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_ERASE_DATA, data is null");
                        return;
                    }
                    FDevice deviceInfo = data.getParcelableExtra("device_info");
                    if (deviceInfo == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_ERASE_DATA, deviceInfo is null");
                        return;
                    }
                    showEraseResultDialog(deviceInfo);
                    break;
                case 18:
                    Toast.makeText(getContext(), R.string.erase_data_pending_notify_info_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    Toast.makeText(getContext(), R.string.erase_data_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(getContext(), R.string.cancel_erase_success_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 21:
                    Toast.makeText(getContext(), R.string.cancel_erase_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (REQUEST_CODE_ERASE_DATA_CONFIRM_PASSWORD == requestCode) {
            // after the user input password on the UI, the result code would be OK
            if (resultCode == Activity.RESULT_OK) {
                // Shows the erasing dialog and sends erase with the stored contact; the callbacks
                // from registerEraseDataListener dismiss it.
                dismissProgressDialog();
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getContext().getString(R.string.erase_data_setting_btn_erasing));
                progressDialog.setCancelable(false);
                progressDialog.show();
                EraseDataBusiness.getInstance(Application.getCurrent())
                        .sendEraseDataCommand(deviceWithComponent.getDevice(), deviceWithComponent.getDevice().getWipeInfo().getContact());
            }
        } else if (REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showRemoveProgressDialog();
                AccessoryCloseBean closeBean = null;
                // The removal bean depends on device type; an unknown type logs and builds
                // nothing.
                switch (deviceWithComponent.getDevice().getDeviceType()) {
                    case "apple_airpods":
                        closeBean = new AccessoryCloseBean.Builder(getContext(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()).buildAirpods();
                        break;
                    case "mi_earphones":
                        closeBean = new AccessoryCloseBean.Builder(getContext(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()).setSn(deviceWithComponent.getDevice().getAccessoryDeviceInfo().getSn()).setIsSupportNewFind(!deviceWithComponent.getDevice().getAccessoryDeviceInfo().isLegacyMode()).buildMiEarphone();
                        break;
                    case "iot_device":
                        closeBean = new AccessoryCloseBean.Builder(getContext(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()).buildIotDevice();
                        break;
                    case "child_watch":
                        closeBean = new AccessoryCloseBean.Builder(getContext(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()).setExternalDid(deviceWithComponent.getDevice().getComponentInfo().get(0).getDid()).buildChildWatch();
                        break;
                    default:
                        Logger.info(TAG, "REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD, type is unknown");
                        break;
                }
                if (closeBean == null) return;
                AccessoryCloseBean finalCloseBean = closeBean;

                // The result moves to the UI thread and is parsed by the helper for the shown
                // device type. Success deletes the device, closes the detail, unpairs bluetooth,
                // tells MmaDeviceStateManager the mac is unbound and toasts; errCode 1003 gets the
                // network toast and any other failure the generic one.
                BusinessCloseAccessory.CloseAccessoryFindCallback findCallback = new BusinessCloseAccessory.CloseAccessoryFindCallback() {
                    public final void handleCloseResult(int resultCode, int errCode, AccessoryCloseBean accessoryCloseBean) {
                        CallbackResult callbackResult;
                        dismissProgressDialogFor(FindDeviceDetailView.this);

                        switch (getDeviceWithComponent(FindDeviceDetailView.this).getDevice().getDeviceType()) {
                            case "iot_device":
                                callbackResult = IotDeviceCallbackHelper.closeFindParse(resultCode, errCode);
                                break;
                            case "child_watch":
                                callbackResult = ChildWatchCallbackHelper.closeFindParse(resultCode, errCode);
                                break;
                            case "apple_airpods":
                                callbackResult = AirpodsCallbackHelper.closeFindParse(resultCode, errCode);
                                break;
                            case "mi_earphones":
                                callbackResult = EarphoneCallbackHelper.closeFindParse(resultCode, errCode);
                                break;
                            default:
                                throw new IllegalStateException("Unexpected value: " + getDeviceWithComponent(FindDeviceDetailView.this).getDevice().getDeviceType());
                        }

                        // removal succeeded: delete the device
                        if (callbackResult.executeResult) {
                            DeviceListBusiness.getInstance().deleteDevice(getDeviceWithComponent(FindDeviceDetailView.this).getDevice());
                            if (getActionCallback(FindDeviceDetailView.this) != null) {
                                getActionCallback(FindDeviceDetailView.this).onDetailToggle(true,true);
                            }
                            BluetoothUnpairHelper.unpairDevice(FindDeviceDetailView.this.getContext(), getDeviceWithComponent(FindDeviceDetailView.this).getDevice().getAccessoryDeviceInfo().getMac());
                            MmaDeviceStateManager.Companion.getInstance().onDeviceUnbound(accessoryCloseBean.getMac());
                            Toast.makeText(FindDeviceDetailView.this.getContext(), getContext().getString(R.string.remove_earphone_toast_success, DeviceNameUtils.getDeviceNameForDevice(getDeviceWithComponent(FindDeviceDetailView.this).getDevice())), Toast.LENGTH_SHORT).show();
                        } else {
                            if (errCode == 1003) {
                                Toast.makeText(getContext(), R.string.remove_accessory_toast_network_error, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.remove_accessory_toast_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onResultFinish(int resultCode, int errCode) {
                        ((Activity) getContext()).runOnUiThread(() -> handleCloseResult(resultCode, errCode, finalCloseBean));
                    }
                };
                BusinessCloseAccessory.getInstance().closeAccessoryFind(closeBean, findCallback);
            }
        } else if (REQUEST_CODE_REMOVE_MI_WATCH_OR_MI_BAND_CONFIRM_PASSWORD == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String deviceType = deviceWithComponent.getDevice().getDeviceType();
                // Only mi_watch and mi_band continue, through closeAccessoryWithCallback.
                if ("mi_watch".equals(deviceType) || "mi_band".equals(deviceType)) {
                    AccessoryCloseBean closeBean = buildAccessoryCloseBean(deviceWithComponent, deviceType);
                    closeAccessoryWithCallback(closeBean);
                }
            }
        } else {
            openOrCloseHelper.onReceiveRequestCode(openOrCloseHelper, requestCode, resultCode, data);
        }
    }


    /**
     * Installs a new erase listener, replacing any earlier one. Each callback dismisses the
     * progress dialog. onEraseData reads the wipe status from the shown device rather than the
     * callback's device: success hides the clear-data card, pending shows the hint with the
     * narrower title width, timeout only toasts.
     */
    public final void registerEraseDataListener() {
        EraseDataBusiness.getInstance(Application.getCurrent()).setListener(new EraseDataBusiness.EraseDataStateListener() {
            @Override
            public void onEraseData(FDevice fDevice) {
                dismissProgressDialogFor(FindDeviceDetailView.this);

                WipeExecutionStatus wipeExecutionStatus = getDeviceWithComponent(FindDeviceDetailView.this).getDevice().getWipeInfo().getExecutionInfo().getStatusEnum();
                if (WipeExecutionStatus.SUCCESS == wipeExecutionStatus) {
                    getClearDataLayout(FindDeviceDetailView.this).setVisibility(GONE);
                    Toast.makeText(getContext(), R.string.erase_data_success_dialog_title, Toast.LENGTH_SHORT).show();
                } else if (WipeExecutionStatus.TIMEOUT == wipeExecutionStatus) {
                    Toast.makeText(getContext(), R.string.clear_data_time_out, Toast.LENGTH_SHORT).show();
                } else if (WipeExecutionStatus.PENDING == wipeExecutionStatus) {
                    getClearDataHint(FindDeviceDetailView.this).setVisibility(VISIBLE);
                    getTitleText(FindDeviceDetailView.this).setMaxWidth((int) getContext().getResources().getDimension(R.dimen.tv_clear_data_max_width));
                    getClearDataHint(FindDeviceDetailView.this).setText(R.string.detail_view_erase_data_pending_hint);
                    Toast.makeText(getContext(), R.string.erase_data_pending_dialog_title, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelErase(FDevice fDevice) {
                dismissProgressDialogFor(FindDeviceDetailView.this);
                getClearDataHint(FindDeviceDetailView.this).setVisibility(GONE);
                getTitleText(FindDeviceDetailView.this).setMaxWidth((int) getContext().getResources().getDimension(R.dimen.tv_clear_data_max_width_max));
                Toast.makeText(getContext(), R.string.cancel_erase_success_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEraseDataError(ErrorEvent event) {
                dismissProgressDialogFor(FindDeviceDetailView.this);
                Toast.makeText(getContext(), R.string.erase_data_fail_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelEraseError(ErrorEvent event) {
                dismissProgressDialogFor(FindDeviceDetailView.this);
                Toast.makeText(getContext(), R.string.cancel_erase_fail_toast, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Routes a noise request by device type after recording the click; trackSoundClick reads
     * inNoiseProgress first, so the stat tells stop from play. The phone running the app rings
     * locally; watches and bands use toggleBluetoothNoise when near and doBluetoothNoise
     * otherwise; isIphone and isAirPods devices have their own methods; earphones, TAGs and IoT
     * devices use doBluetoothNoise; everything else uses toggleRemotePhoneNoise.
     */
    public final void updateActionByDevice() {
        if (deviceWithComponent != null) {
            trackSoundClick();
            if (deviceWithComponent.getDevice().getFid().equals(DeviceFidManager.getFid(getContext()))) {
                startLocalPhoneNoise();
            } else {
                if (DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
                    if (DeviceExtensionsKt.isLyraComponentNear(deviceWithComponent)) {
                        toggleBluetoothNoise();
                    } else {
                        doBluetoothNoise();
                    }
                } else if (DeviceExtensionsKt.isIphone(deviceWithComponent)) {
                    doIPhoneNoise2();
                } else if (DeviceExtensionsKt.isAirPods(deviceWithComponent)) {
                    doAirpodsNoise();
                } else if (DeviceExtensionsKt.isEarPhone(deviceWithComponent) || DeviceExtensionsKt.isTAG(deviceWithComponent) || DeviceExtensionsKt.isIotDevice(deviceWithComponent)) {
                    doBluetoothNoise();
                } else {
                    toggleRemotePhoneNoise();
                }
            }
        }
    }


    public void releaseOpenCloseHelper() {
        openOrCloseHelper.release();
    }


    /**
     * Asks the system account from ExtraAccountManager to confirm its password;
     * AccountIntentCallback launches the prompt with request code 103, and handleActivityResult
     * removes the accessory on RESULT_OK.
     */
    public final void confirmXiaomiAccountForClose() {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        confirmCredentialsFuture = AccountManager.get(getContext().getApplicationContext())
                .confirmCredentials(xiaomiAccount, LoginParams.createLoginBundle(), null, new AccountIntentCallback(REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD), null);
    }


    /**
     * Phones, pads and the apple_iphone type close phone find through openOrCloseHelper, and
     * init's listener deletes them on success; only they record CLICK_DEVICE_REMOVE. Other types
     * need a network, toasting mi_tag or iot_device wording otherwise, and then get the remove
     * dialog for their type.
     */
    public final void onRemoveDeviceClick() {
        Logger.debug("detail view removeDeviceView click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent == null) return;

        if ("phone".equals(deviceWithComponent.getDevice().getDeviceType())
                || "pad".equals(deviceWithComponent.getDevice().getDeviceType())
                || "apple_iphone".equals(deviceWithComponent.getDevice().getDeviceType())) {
            trackRemoveClick();
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.remove_accessory_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            openOrCloseHelper.closePhoneFind(openOrCloseHelper, deviceWithComponent.getDevice().getFid(), true);
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if ("mi_tag".equals(deviceWithComponent.getDevice().getDeviceType()) || "iot_device".equals(deviceWithComponent.getDevice().getDeviceType())) {
                    Toast.makeText(getContext(), R.string.remove_mi_tag_toast_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.remove_accessory_toast_network_error, Toast.LENGTH_SHORT).show();
                }
                return;
            }


            String deviceType = deviceWithComponent.getDevice().getDeviceType();
            showRemoveDialog(deviceType);
        }
    }


    /**
     * Maps a noise error to a toast: 86412 gives the conflict text, -998 the network text, -996
     * the connect text, and -997 or any other code the generic text. The card returns to idle and
     * every pending handler task is dropped, including the 60000 ms reset and the waiting-text
     * post.
     */
    public final void handleNoiseErrorCode(int errorCode) {
        if (errorCode == 86412) {
            Toast.makeText(getContext(), getContext().getText(R.string.noise_conflict), Toast.LENGTH_LONG).show();
        } else if (errorCode == -998) {
            Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_LONG).show();
        } else if (errorCode == -996) {
            Toast.makeText(getContext(), R.string.noise_connect_error, Toast.LENGTH_LONG).show();
        } else if (errorCode == -997) {
            Toast.makeText(getContext(), R.string.noise_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), R.string.noise_error, Toast.LENGTH_LONG).show();
        }

        updateNoiseState(false);
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Earphones, the apple_airpods type, child watches and IoT devices confirm the password first
     * with code 103; mi_tag closes at once; mi_watch and mi_band confirm with code 104. Any other
     * type does nothing.
     */
    public final void confirmRemoveByType(String deviceType) {
        if ("mi_earphones".equals(deviceType) ||
                "apple_airpods".equals(deviceType) ||
                "child_watch".equals(deviceType) ||
                "iot_device".equals(deviceType)) {
            confirmXiaomiAccountForClose();
        } else if ("mi_tag".equals(deviceType)) {
            AccessoryCloseBean closeBean = new AccessoryCloseBean.Builder(getContext(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()).buildMiTag();
            closeAccessoryWithCallback(closeBean);
        } else if ("mi_watch".equals(deviceType) || "mi_band".equals(deviceType)) {
            confirmWatchCredentials();
        }
    }


    /**
     * The same account check as the accessory close path but with request code 104, which
     * handleActivityResult sends to watch and band removal.
     */
    public final void confirmWatchCredentials() {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        confirmCredentialsFuture = AccountManager.get(getContext().getApplicationContext())
                .confirmCredentials(xiaomiAccount, LoginParams.createLoginBundle(), null, new AccountIntentCallback(REQUEST_CODE_REMOVE_MI_WATCH_OR_MI_BAND_CONFIRM_PASSWORD), null);
    }


    /**
     * Runs the task on the UI thread through the activity; with a non-Activity context it is not
     * run at all.
     */
    public final void postToMain(Runnable runnable) {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        }
    }


    public final void hideMessageLocation() {
        Logger.debug("hideMessageLocation:");
        messageLocationView.setVisibility(GONE);
    }


    /**
     * Fills the control-card slot with the compact layout when isDefaultFontAndChinese holds and
     * the standard one otherwise. View.inflate with a root attaches to that root and returns it,
     * so controlCard is the container itself, and hiding it hides the whole slot.
     */
    public final void inflateControlCard() {
        FrameLayout container = (FrameLayout) findViewById(R.id.control_card_container);
        container.removeAllViews();
        int layoutId = DeviceExtensionsKt.isDefaultFontAndChinese(getContext())
                ? R.layout.device_detail_control_card_compact
                : R.layout.device_detail_control_card_standard;
        controlCard = View.inflate(getContext(), layoutId, container);
    }


    /**
     * Changes the height only when it differs, avoiding a layout request for an equal value.
     */
    public final void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null && layoutParams.height != height) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }


    /**
     * Wires each view to its handler. Several pairs differ from what the field names suggest: the
     * rename view opens onRingClick, actionSectionView (the location_history view) calls
     * onEraseClick, which opens history, batteryCard opens lost mode, and divider2 is the OTA row.
     */
    public final void bindClickListeners() {
        deviceName.setOnClickListener(this::onExpandClick);
        otaClose.setOnClickListener(this::onHideTipClick);
        noiseCard.setOnClickListener(this::onPlaySoundCardClick);
        closeMessageButton.setOnClickListener(this::onRingClick);
        closeButton.setOnClickListener(this::onBackViewClick);
        refreshIcon.setOnClickListener(this::onRefreshClick);
        messageLocationView.setOnClickListener((this::onSendMessageRootClick));
        closeSendMessageButton.setOnClickListener(this::onCloseSendMessageClick);
        batteryCard.setOnClickListener(this::onLostModeClick);
        actionLayout.setOnClickListener(this::onClearDataClick);
        actionSectionView.setOnClickListener(this::onEraseClick);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                if (actionCallback != null) {
                    // Throws if deviceWithComponent is null at the time of the click.
                    actionCallback.onDetailRefresh(deviceWithComponent.getDevice());
                }
            }
        });
        actionView.setOnClickListener(this::onNotificationSettingClick);
        divider2.setOnClickListener(this::onOtaClick);
        mExceptionRemoveLabel.setOnClickListener(v -> onRemoveDeviceClick());
        mInviteUserLabel.setOnClickListener(v -> onRemoveDeviceClick());
        // The bluetooth hint card hands the shown device to onDetailRemove.
        bluetoothCard.setOnClickListener(v -> actionCallback.onDetailRemove(deviceWithComponent.getDevice()));
    }


    /**
     * Always reports that it cannot scroll, so a parent that checks before intercepting vertical
     * drags treats the view as unscrollable.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }


    /**
     * Creates the receiver for ACCESSORY_CLOSE_SUCCESS; onAttachedToWindow registers it on
     * LocalBroadcastManager and onDetachedFromWindow unregisters it. A broadcast whose mac equals
     * the shown accessory's mac closes the detail with isRemove and isEarphone true; each missing
     * piece or mismatch only logs.
     */
    public final void initCloseAccessoryReceiver() {
        accessoryCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: intent is null");
                    return;
                }
                String mac = intent.getStringExtra("mac");
                if (mac == null || mac.isEmpty()) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: mac is null or empty");
                    return;
                }

                if (deviceWithComponent == null
                    || deviceWithComponent.getDevice() == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: deviceWithComponent or device is null");
                    return;
                }

                AccessoryDeviceInfo accessoryInfo = deviceWithComponent.getDevice().getAccessoryDeviceInfo();
                if (accessoryInfo == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: accessoryInfo is null");
                    return;
                }

                String targetMac = accessoryInfo.getMac();
                if (targetMac == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: targetMac is null");
                    return;
                }

                if (mac.equals(targetMac)) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: mac=" + mac +
                        ", device=" + deviceWithComponent);
                    if (actionCallback != null) {
                        actionCallback.onDetailToggle(true, true);
                    } else {
                        Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: mListener is null");
                    }
                } else {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: mac not match. received=" +
                        mac + ", expected=" + targetMac);
                }

            }
        };
    }


    /**
     * The same test refreshDeviceInfo uses for the hint: the device passes isIphone, has
     * AppleDeviceInfo connected to this phone's trusted id, and the Lyra switch is off or
     * isSupportFindIphone holds.
     */
    public final boolean isConnectedToAppleDevice() {
        if (!DeviceExtensionsKt.isIphone(deviceWithComponent)) return false;

        AppleDeviceInfo appleDeviceInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
        String deviceLyraDid = DeviceChannel.getTrustedDeviceId(getContext());
        return appleDeviceInfo != null && !TextUtils.isEmpty(deviceLyraDid) &&
                deviceLyraDid.equals(appleDeviceInfo.getConnectDeviceLyraDid()) &&
                (!LyrDeviceStateManager.getInstance().isLyraSwitchOn() || LyrDeviceStateManager.getInstance().isSupportFindIphone());
    }


    /**
     * Picks remove-dialog texts by type. mi_watch and mi_band reuse the child-watch title and
     * buttons with their own message, and any type not listed, iot_device included, uses the IoT
     * texts. The dialog cannot be cancelled by back or outside taps, and its positive button
     * reaches confirmRemoveByType.
     */
    public final void showRemoveDialog(String deviceCategory) {
        String dialogTitle, dialogMessage, confirmText, cancelText;
        if ("mi_earphones".equals(deviceCategory) || "apple_airpods".equals(deviceCategory)) {
            dialogTitle = getContext().getString(R.string.remove_earphone_dialog_title);
            dialogMessage = getContext().getString(R.string.remove_earphone_dialog_message);
            confirmText = getContext().getString(R.string.remove_earphone_dialog_confirm);
            cancelText = getContext().getString(R.string.remove_earphone_dialog_cancel);
        } else if ("mi_tag".equals(deviceCategory)) {
            dialogTitle = getContext().getString(R.string.remove_mi_tag_dialog_title);
            dialogMessage = getContext().getString(R.string.remove_mi_tag_dialog_message);
            confirmText = getContext().getString(R.string.remove_mi_tag_dialog_confirm);
            cancelText = getContext().getString(R.string.remove_mi_tag_dialog_cancel);
        } else if ("child_watch".equals(deviceCategory)) {
            dialogTitle = getContext().getString(R.string.remove_child_watch_dialog_title);
            dialogMessage = getContext().getString(R.string.remove_child_watch_dialog_message);
            confirmText = getContext().getString(R.string.remove_child_watch_dialog_confirm);
            cancelText = getContext().getString(R.string.remove_child_watch_dialog_cancel);
        } else if ("mi_watch".equals(deviceCategory) || "mi_band".equals(deviceCategory)) {
            dialogTitle = getContext().getString(R.string.remove_child_watch_dialog_title);
            dialogMessage = getContext().getString(R.string.remove_watch_band_dialog_message);
            confirmText = getContext().getString(R.string.remove_child_watch_dialog_confirm);
            cancelText = getContext().getString(R.string.remove_child_watch_dialog_cancel);
        } else {
            dialogTitle = getContext().getString(R.string.remove_iot_device_dialog_title);
            dialogMessage = getContext().getString(R.string.remove_iot_device_dialog_message);
            confirmText = getContext().getString(R.string.remove_iot_device_dialog_confirm);
            cancelText = getContext().getString(R.string.remove_iot_device_dialog_cancel);
        }

        new AlertDialog.Builder(getContext())
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(confirmText, (dialog, which) -> onNoiseDialogConfirm(deviceCategory, dialog, which))
                .setNegativeButton(cancelText, (dialog, which) -> onConfirmDialogClick(dialog, which))
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * True when the support list exists and lacks the STOP_NOISE code; a null list counts as
     * supporting stop. Example: a list without that code returns true, so an active card is not
     * stopped and updateNoiseState shows the playing icon.
     */
    public final boolean lacksStopNoiseCommand() {
        List<Integer> commands = deviceWithComponent.getDevice().getSupportCommand();
        if (commands == null) {
            Logger.error("support cmd is null");
            return false;
        } else {
            for (Integer commandId : commands) {
                if (commandId == FindDeviceEnums.CommandType.STOP_NOISE.getCode()) {
                    return false;
                }
            }

            return true;
        }
    }


    /**
     * Success or pending look is chosen from the device's wipe execution status, which must be
     * present.
     */
    public final void showEraseResultDialog(FDevice device) {
        boolean success = WipeExecutionStatus.SUCCESS == device.getWipeInfo().getExecutionInfo().getStatusEnum();
        new AlertDialog.Builder(getContext())
                .setIcon(success ? R.drawable.icon_dialog_success_status : R.drawable.icon_dialog_pending_status)
                .setIconSize(ScreenUtils.dpToPx(getContext(), 54.0F), ScreenUtils.dpToPx(getContext(), 54.0F))
                .setTitle(success ? R.string.erase_data_success_dialog_title : R.string.erase_data_pending_dialog_title)
                .setMessage(success ? R.string.erase_data_success_dialog_message : R.string.erase_data_pending_dialog_message)
                .setNegativeButton(success ? R.string.erase_data_success_dialog_button : R.string.erase_data_pending_dialog_button, (dialog, which) -> onTipDialogClick(dialog, which))
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * Gives the noise card and the visible route and clear-data cards one height, the tallest
     * natural height. Each card is measured with its width exact and its height unspecified.
     * Example: noise 120 px, route 140 px, clear data hidden gives 140 for both visible cards. It
     * stops when the noise card has no width yet.
     */
    public final void adjustCardHeights() {
        int containerWidth = noiseCard.getWidth();
        if (containerWidth <= 0) return;

        View[] otherCards = {locationCard, clearDataCard};

        noiseCard.measure(
                MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int noiseNaturalHeight = noiseCard.getMeasuredHeight();

        int otherNaturalMax = 0;
        for (int i = 0; i < 2; i++) {
            View card = otherCards[i];
            if (card.getVisibility() != View.VISIBLE || card.getWidth() <= 0) continue;
            card.measure(
                    MeasureSpec.makeMeasureSpec(card.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            otherNaturalMax = Math.max(otherNaturalMax, card.getMeasuredHeight());
        }

        int targetHeight = Math.max(noiseNaturalHeight, otherNaturalMax);

        setViewHeight(noiseCard, targetHeight);
        for (View card : otherCards) {
            if (card.getVisibility() != View.VISIBLE) continue;
            setViewHeight(card, targetHeight);
        }
    }


    /**
     * The two buttons share one stat map, and each adds its own click_element.
     */
    public final void showLocateByMessageDialog() {
        Map<String, Object> statParams = getCommonStatParam();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_location_device_by_message)
                .setMessage(R.string.location_by_message_hit)
                .setPositiveButton(R.string.location_now, (dialog, which) -> sendSmsLocate(statParams, dialog, which))
                .setNegativeButton(R.string.find_welcome_fragment_login_account_dialog_button_cancel, (dialog, which) -> onSendMessageCancelClick(statParams, dialog, which))
                .setCancelable(false)
                .create().show();
    }


    public DeviceWithComponent getDeviceWithComponent() {
        return deviceWithComponent;
    }


    /**
     * Parses a close result with MiTagCallbackHelper on the main thread. Success deletes the
     * device, closes the detail, toasts and broadcasts the removed mac; a failure with 1003 toasts
     * the network text, and any other failure shows nothing.
     */
    public final void handleCloseFindResult(int op, int ret, AccessoryCloseBean bean) {
        dismissProgressDialog();
        if (MiTagCallbackHelper.closeFindParse(op, ret).executeResult) {
            DeviceListBusiness.getInstance().deleteDevice(deviceWithComponent.getDevice());
            if (actionCallback != null) {
                actionCallback.onDetailToggle(true, true);
            }
            Toast.makeText(getContext(),
                getContext().getString(R.string.remove_earphone_toast_success,
                    DeviceNameUtils.getDeviceNameForDevice(deviceWithComponent.getDevice())),
                Toast.LENGTH_SHORT).show();

            sendDeviceRemovedBroadcast(getContext(), bean.getMac());
        } else {
            if (ret == 1003) {
                Toast.makeText(getContext(), R.string.remove_mi_tag_toast_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public final void showSendMessageLocation() {
        Logger.info("showMessageLocation:");
        messageLocationView.setVisibility(View.VISIBLE);
    }


    public final void postCloseFindResult(AccessoryCloseBean bean, int op, int ret) {
        postToMain(() -> handleCloseFindResult(op, ret, bean));
    }


    /**
     * Replaces the location area with a locating look: no battery badge or address, grey
     * navigation text and icon, a spinner, and a route card that ignores clicks.
     */
    public final void showLocatingState(long timeout) {
        setBatteryStatus(0, false, false);
        navigateText.setText(R.string.locating_by_message);
        navigateText.setTextColor(getResources().getColor(miuixres.R.color.miuix_color_black_level4));
        batteryIcon.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
        navigateText.setVisibility(View.VISIBLE);
        navigationText.setTextColor(getResources().getColor(miuixres.R.color.miuix_color_black_level4));

        navigationIcon.setImageResource(R.drawable.navigation_gary);
        locatingProgress.setVisibility(View.VISIBLE);
        locationCard.setOnClickListener(null);

        // The caller passes the timeout in milliseconds. Whatever handles MSG_LOCATING_FAILED on
        // handler runs after it unless the message is removed first.
        handler.sendEmptyMessageDelayed(MSG_LOCATING_FAILED, timeout);
    }


    /**
     * Saves the online-notify choice through LostNotifyBusiness; it is reachable only while
     * updateNotifySettings has the listener attached.
     */
    public final void onOnlineNotifyChanged(CompoundButton ob, boolean checked) {
        if (deviceWithComponent != null) {
            Logger.info("noiseSwitch click,fid:" + deviceWithComponent.getDevice().getFid() + " isChecked:" + checked);
            LostNotifyBusiness.getInstance().switchDeviceOnlineNotifyState(deviceWithComponent.getDevice(), checked);
        }
    }


    /**
     * Lock result dialog. A successful lost execution shows the success texts, with mi_tag message
     * and button for tags; otherwise the pending title and message with the same button. The icon
     * here is sized 54 by 100 dp, unlike the 54 by 54 erase dialogs.
     */
    public final void showLockResultDialog(FDevice deviceInfo) {
        boolean success = LostModeExecutionStatus.SUCCESS == deviceInfo.getLostInfo().getExecutionInfo().getStatusEnum();
        int title = R.string.lock_success_dialog_title;
        int msg = R.string.lock_success_dialog_message;
        int btnText = R.string.lock_success_dialog_button;
        if (deviceInfo.getDeviceType().equals("mi_tag")) {
            msg = R.string.mi_tag_lock_success_dialog_message;
            btnText = R.string.mi_tag_lock_success_dialog_button;
        }
        new AlertDialog.Builder(getContext())
                .setIcon(success ? R.drawable.icon_dialog_success_status : R.drawable.icon_dialog_pending_status)
                .setIconSize(ScreenUtils.dpToPx(getContext(), 54.0F), ScreenUtils.dpToPx(getContext(), 100.0F))
                .setTitle(success ? title : R.string.lock_pending_dialog_title)
                .setMessage(success ? msg : R.string.lock_pending_dialog_message)
                .setNegativeButton(btnText, (dialog, which) -> onNoticeDialogClick(dialog, which))
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * Only devices whose page is Thing react, toggling statusText's visibility.
     */
    public final void onExpandClick(View v) {
        if (isBusy()) {
            return;
        }
        if (!Objects.equals(deviceWithComponent.getDevice().getShowInPage(), "Thing")) {
            return;
        }

        statusText.setVisibility(statusText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }


    /**
     * Shows the SMS-locate tip for the signed-in account's own devices. lastSeen comes from the
     * first location's clientUpdateTime and stays 0 when that is missing. Example: offline, SMS
     * supported, last seen 30 hours ago, last SMS request before that, and tip not closed: the tip
     * shows. Any exception is logged and leaves the tip as it was.
     */
    public final void checkShowMessageLocation(DeviceWithComponent deviceWithComponent) {
        try {
            String onwerId = deviceWithComponent.getDevice().getUserId();
            if (!onwerId.equals(AccountHelper.getAccountName(Application.getCurrent()))) {
                Logger.error("showOrHideMessageLocation: not self device,hide send message");
                return;
            }

            long lastSeen = 0;
            try {
                lastSeen = DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent).getLocationList().get(0).getClientUpdateTime();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
            long uploadTime = AppPrefs.getUserMessageLocationTime(Application.getCurrent(), deviceWithComponent.getDevice().getFid());

            long diff = System.currentTimeMillis() - lastSeen;
            // 设备离线超过一天、支持短信且之后未用短信上报过位置时，展示短信定位入口
            if (!DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent).getOnline() &&
                    deviceWithComponent.getDevice().getSupportSms() &&
                    diff > TIME_ONE_DAY &&
                    uploadTime < lastSeen &&
                    !sentMessageFids.contains(deviceWithComponent.getDevice().getFid())) {
                showSendMessageLocation();
            } else {
                hideMessageLocation();
            }
        } catch (Exception e) {
            Logger.error("showOrHideMessageLocation error:", e);
        }
    }


    /**
     * Opens the SMS-locate dialog when a device is shown and records the text click either way.
     */
    public final void onSendMessageRootClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.info("detail view sendMessageRoot click " +
                (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null) {
            showLocateByMessageDialog();
        }
        Map<String, Object> statParams = getCommonStatParam();
        statParams.put("click_element", "textView");
        StatTracker.getInstance().recordClick("click_send_message_text", statParams);
    }


    /**
     * Replaces any existing progress dialog with a non-cancelable removal dialog;
     * handleCloseFindResult or the close callback dismisses it.
     */
    public final void showRemoveProgressDialog() {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.remove_progress_dialog));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Hides the tip and remembers the fid in sentMessageFids so later refreshes keep it hidden.
     */
    public final void onCloseSendMessageClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.info("detail view closeSendMessageButton click " +
                (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null) {
            hideMessageLocation();
            sentMessageFids.add(deviceWithComponent.getDevice().getFid());
        }
        Map<String, Object> statParams = getCommonStatParam();
        statParams.put("click_element", "close");
        StatTracker.getInstance().recordClick("click_send_message_text", statParams);
    }


    /**
     * attached is set before refreshIfVisible because that method checks it, and lastLocateTime is
     * reset so the spinner can start right away. The accessory-close receiver is registered on
     * each attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("FindDeviceDetailView", "detailview onAttachedToWindow");
        attached = true;
        lastLocateTime = 0L;
        if (deviceWithComponent != null) {
            refreshIfVisible();
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(accessoryCloseReceiver, new IntentFilter("com.xiaomi.finddevice.action.ACCESSORY_CLOSE_SUCCESS"));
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
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.accessoryCloseReceiver);

        NoiseBusiness.getInstance(Application.getCurrent()).removeListener(this);
        NoiseBusiness.getInstance(Application.getCurrent()).cancelGetPhoneNoiseInfoDelayMission();
        PairedDeviceStateManager.getInstance().removeActiveListener(lyraListener);
        DeviceListBusiness.getInstance().setDeviceDetailUpdateListener(null);
        if (deviceWithComponent != null) {
            DeviceListBusiness.getInstance().cancelTimerUpdateSingleDevice(deviceWithComponent.getDevice().getFid());
        }
        if (locatingProgress != null) {
            locatingProgress.setVisibility(GONE);
        }
        updateNoiseState(false);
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
        inNoiseProgress = false;
        if (deviceWithComponent == null) {
            return;
        }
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
            handleNoiseErrorCode(errorCode);
        }
    }


    @Override
    public void onStartNoise(String did, long duration) {
        Logger.warn("FindDeviceDetailView", "onStartNoise, duration is " + duration);
        inNoiseProgress = true;
        handler.removeCallbacksAndMessages(null);

        if (System.currentTimeMillis() - lastLocateTime < 10 * 1000) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 10 * 1000 - (System.currentTimeMillis() - lastLocateTime));
        }

        if (deviceWithComponent == null) {
            return;
        }
        if (DeviceExtensionsKt.getFidOrDid(deviceWithComponent).equals(did)) {
            this.updateNoiseState(true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callUpdateNoiseState(FindDeviceDetailView.this, false);
                }
            }, duration);
            this.noiseRingActive = true;
            updateComponentCard(deviceWithComponent);
            //响铃启动后设置刷新状态，结束刷新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(FindDeviceDetailView.this, false);
                }
            }, BroadcastDeviceStateManager.LOCATION_FRESH_MILLIS);
        }
    }


    /**
     * Follows this phone's own battery. ACTION_BATTERY_CHANGED is sticky, so registerReceiver
     * returns the last intent at once and the badge fills without waiting. Charging includes the
     * full state. The receiver writes only while the shown device is this phone, the flag is set
     * only after registration succeeds, and failures are logged.
     */
    public final void startBatteryMonitorIfNeeded() {
        if (batteryMonitorRegistered) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
                
                if (TextUtils.equals(getDeviceWithComponent(FindDeviceDetailView.this).getDevice().getFid(), DeviceFidManager.getFid(FindDeviceDetailView.this.getContext()))) {
                    callSetBatteryStatus(FindDeviceDetailView.this, level, isCharging, true);
                }
            }
        };
        
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = getContext().registerReceiver(batteryReceiver, filter);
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


    /**
     * Opens LostModeActivity for result with code 100 after sending an owner or family click stat.
     */
    public final void onLostModeClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.debug("detail view LostModeView click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null) {
            boolean isOwnerDevice = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
            Map<String, Object> params = new HashMap<>();
            params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
            params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceName3(deviceWithComponent));
            StatTracker.getInstance().trackClick(isOwnerDevice ? "click_lost_mode_button" : "click_lost_mode_button_family", params);

            Intent intent = new Intent(getContext(), LostModeActivity.class);
            // The cast assumes the host is FindMainActivity.
            intent.putExtra("device_info", deviceWithComponent.getDevice());
            ((FindMainActivity) getContext()).startActivityForResult(intent, REQUEST_CODE_OPEN_LOST_MODE);
        }
    }


    /**
     * Opens EraseDataActivity for result with code 101; the stat marks owner or family.
     */
    public final void startEraseData() {
        String ownerId = AccountHelper.getAccountName(getContext());
        Map<String, Object> params = new HashMap<>();
        params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
        params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceName3(deviceWithComponent));
        //机主或家人：owner、family
        params.put("member_dev_type", deviceWithComponent.getDevice().getUserId().equals(ownerId) ? "owner" : "family");
        StatTracker.getInstance().trackClick("click_erase_data_button", params);

        Intent intent = new Intent(getContext(), EraseDataActivity.class);
        intent.putExtra("device_info", deviceWithComponent.getDevice());
        ((FindMainActivity) getContext()).startActivityForResult(intent, REQUEST_CODE_OPEN_ERASE_DATA);
    }


    /**
     * Spins the refresh icon linearly for 10000000 ms up to 3600000 degrees, one turn per second
     * for about 2.8 hours; resetRefreshState stops it with Folme.clean.
     */
    public final void startRefreshAnimation() {
        refreshing = true;
        refreshIcon.setImageResource(R.drawable.refresh_pressed_forbid); //点亮按钮
        Folme.use(refreshIcon).state().setEase(FolmeEase.linear(10000000L)).to(ViewProperty.ROTATION, 360 * 10000);
    }


    /**
     * Shows a canceling dialog and sends the cancel command; onCancelErase or onCancelEraseError
     * in the erase listener dismisses it.
     */
    public final void cancelEraseData(DialogInterface dialog, int which) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.erase_data_setting_btn_canceling));
        progressDialog.setCancelable(false);
        progressDialog.show();
        EraseDataBusiness eraseDataBusiness = EraseDataBusiness.getInstance(Application.getCurrent());
        eraseDataBusiness.sendCancelCommand(deviceWithComponent.getDevice());
    }


    /**
     * Sends GET_DEVICE_INFO to a watch or band over "channel_lyr_watch" with fid and mac, the
     * device's lyraDid as extra data, and the Base64-decoded session keys. The component byte
     * comes from splitComponentIdsByChannelLevel and must parse as a byte. A successful answer
     * writes battery, charging, connected and server time into the LyrDeviceEntity, creating it
     * when absent; errors are only logged.
     */
    public final void requestWatchBatteryInfo(DeviceWithComponent deviceWithComponent) {
        if (DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
            String fid = deviceWithComponent.getDevice().getFid();
            String lyraDid = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getLyraDid();
            String mac = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac();
            HashMap<Integer, HashSet<String>> componentIds = new HashMap<>();
            ChannelInfo channelInfo = new ChannelInfo("channel_lyr_watch", fid, mac);
            channelInfo.setExtraData(lyraDid);
            byte[] primaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getPrimaryKey());
            byte[] secondaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getSecondaryKey());
            KeyInfo keyInfo = new KeyInfo(primaryKey, secondaryKey);
            CmdSender.INSTANCE.sendCmd(channelInfo, false, keyInfo, false, componentIds, false,
                    CommandBuilder.buildSessionGetDeviceInfo(Byte.parseByte(DeviceExtensionsKt.splitComponentIdsByChannelLevel(deviceWithComponent))),
                    new CommandCallback2() {
                @Override
                public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                    Logger.info("FindDeviceDetailView",
                            "send GET_DEVICE_INFO spec response success - responseSpecResult : "
                            + responseSpecResult.toString());
                    ResponseContent content = responseSpecResult.getResponseMap().get(Region.ALL);
                    if (content != null && content.getResponseCode() == ResultCode.SUCCESS && content instanceof DeviceInfoResponse) {
                        DeviceInfoResponse deviceInfo = (DeviceInfoResponse) content;
                        short batteryLevel = deviceInfo.getBatteryLevel();
                        ChargingState chargingState = deviceInfo.getCharging();
                        boolean isCharging;
                        if (chargingState == ChargingState.CHARGING) {
                            isCharging = true;
                        } else {
                            isCharging = false;
                        }
                        Logger.info("FindDeviceDetailView",
                                "send GET_DEVICE_INFO spec response success - batteryLevel : " + (int) batteryLevel
                                + " chargingBool : " + isCharging + " , charging" + chargingState);
                        LyrDeviceEntity entity = getLyrDeviceDao(FindDeviceDetailView.this).getById(lyraDid);
                        if (entity == null) {
                            entity = new LyrDeviceEntity(lyraDid);
                        }
                        entity.setIsConnect(Boolean.TRUE);
                        entity.setCharging(isCharging);
                        entity.setBatteryLevel(batteryLevel);
                        entity.setUpdateTimestamps(TimeUtils.currentServerTime());
                        LyrDeviceStateManager.getInstance().updateEntity(entity);
                    }
                }

                @Override
                public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                    Logger.info("FindDeviceDetailView", "send GET_DEVICE_INFO spec response error - errorCode : " + errorCode);
                }
            });
        }
    }


    /**
     * Retry button of the erase timeout dialog: confirms the password with code 102, after which
     * handleActivityResult sends erase again.
     */
    public final void requestCredentialConfirm(DialogInterface dialog, int which) {
        Account account = ExtraAccountManager.getXiaomiAccount(getContext());

        confirmCredentialsFuture =
                AccountManager
                        .get(getContext().getApplicationContext())
                        .confirmCredentials(
                                account,
                                LoginParams.createLoginBundle(),
                                null /* activity */,
                                new AccountIntentCallback(REQUEST_CODE_ERASE_DATA_CONFIRM_PASSWORD), null /* handler */);
    }


    /**
     * Unregisters only what startBatteryMonitorIfNeeded registered; a second call does nothing.
     */
    public final void unregisterBatteryReceiver() {
        if (batteryMonitorRegistered && batteryReceiver != null) {
            getContext().unregisterReceiver(batteryReceiver);
            batteryMonitorRegistered = false;
            batteryReceiver = null;
        }
    }


    /**
     * Clear-data click. Wipe disabled opens the erase screen. Pending opens it again when contact
     * editing is supported and otherwise explains the pending state. Timeout offers cancel through
     * cancelEraseData or retry after a password check. Other states do nothing.
     */
    public final void onClearDataClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.debug("detail view actionLayout click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent != null) {
            if (deviceWithComponent.getDevice().getWipeInfo().getStatus().equals("disable")) {
                startEraseData();
                return;
            }

            WipeExecutionStatus statusEnum = deviceWithComponent.getDevice().getWipeInfo().getExecutionInfo().getStatusEnum();
            switch (statusEnum) {
                case PENDING:
                    if (deviceWithComponent.getDevice().getWipeInfo().getSupportContact()) {
                        startEraseData();
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setIcon(R.drawable.icon_dialog_pending_status)
                                .setIconSize(ScreenUtils.dpToPx(getContext(), 54.0F), ScreenUtils.dpToPx(getContext(), 54.0F))
                                .setTitle(R.string.erase_data_pending_dialog_title)
                                .setMessage(R.string.erase_data_pending_dialog_message)
                                .setPositiveButton(R.string.erase_data_timeout_dialog_positive_button, (dialog, which) -> doNothing(dialog, which))
                                .create().show();
                    }
                    break;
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


    /**
     * Stops a noise only when one is in flight and the device supports stopping; the route follows
     * the device type, and accessoryNoise reaches only stopDeviceNoise. Pending handler tasks are
     * dropped and the card returns to idle. The flag is cleared in every case.
     */
    public void stopNoise(boolean accessoryNoise) {
        if (deviceWithComponent != null && inNoiseProgress && !lacksStopNoiseCommand()) {
            handler.removeCallbacksAndMessages(null);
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


    /**
     * Despite the name, opens location history through onDetailAction and records an own or family
     * stat.
     */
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


    /**
     * Starts the list business's per-device timer with a 60000 ms period unless it already runs
     * for this fid; onDetachedFromWindow cancels it.
     */
    public final void startTimerUpdate() {
        if (!deviceWithComponent.getDevice().getFid().equals(DeviceListBusiness.getInstance().getTimerUpdateDeviceFid())) {
            DeviceListBusiness.getInstance().timerUpdateSingleDevice(deviceWithComponent.getDevice().getFid(), 1000 * 60);
        }
    }


    public void setOnViewActionListener(DeviceActionListener callback) {
        this.actionCallback = callback;
    }


    /**
     * Without hyper-material support the cards get flat backgrounds; the noise card takes a colour
     * state list, the others a single colour.
     */
    public final void applyNotSupportedCardColors() {
        if (!StyleUtils.isHyperMaterialSupported()) {
            noiseCard.setCardBackgroundColor(getResources().getColorStateList(R.color.noise_card_color_selector_not_support_hyper_material));
            locationCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            batteryCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            clearDataCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            bluetoothCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            deviceCardView.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            clearDataCard.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
        }
    }


    /**
     * Wired to the OTA dialog's start button; it begins the update.
     */
    public final void onDialogNegative(DialogInterface dialog, int which) {
        startOta();
    }


    /**
     * Records click_device_nov for the account's own devices and CLICK_DEVICE_NOV_FAMILY for
     * others; the route card and the precise-find card both call it.
     */
    public final void trackNovClick() {
        boolean isOwnerDevice = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
        Map<String, Object> params = new HashMap<>();
        params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
        params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceName3(deviceWithComponent));
        StatTracker.getInstance().recordClick(isOwnerDevice ? "click_device_nov" : "CLICK_DEVICE_NOV_FAMILY", params);
    }


    /**
     * Any text other than the three placeholder strings counts as a known address; the address
     * must not be null.
     */
    public final boolean isKnownAddress(String address) {
        return !(address.equals(getContext().getString(R.string.unknown_location)) ||
                address.equals(getContext().getString(R.string.cannot_found_location)) ||
                address.equals(getContext().getString(R.string.iphone_not_open_location)));
    }


    /**
     * Records a cancelled OTA with the version stored in the OTA row's tag.
     */
    public final void onOtaCancelClick(DialogInterface dialog, int which) {
        Util.trackOtaClick(deviceWithComponent.getDevice(), divider2.getTag().toString(), "CANCEL");
    }


    public final void trackRemoveClick() {
        Map<String, Object> params = new HashMap<>();
        params.put(STAT_DEV_TYPE, deviceWithComponent.getDevice().getDeviceType());
        params.put(STAT_DEV_MODEL, DeviceNameUtils.getDeviceName3(deviceWithComponent));
        StatTracker.getInstance().recordClick("CLICK_DEVICE_REMOVE", params);
    }


    /**
     * With default font and Chinese the compact layout needs no adjustment; otherwise equalising
     * the card heights is posted so it runs after pending layout work, when widths are known.
     */
    public final void refreshLayoutForFont() {
        if (DeviceExtensionsKt.isDefaultFontAndChinese(getContext())) {
            return;
        }
        noiseCard.post(this::adjustCardHeights);
    }


    /**
     * Opens the left-behind notification settings with the shown device; a paired phone without
     * notification permission only toasts.
     */
    public final void onNotificationSettingClick(View view) {
        if (isBusy()) { return; }
        AppleDeviceInfo appleDeviceInfo = deviceWithComponent.getDevice().getAppleDeviceInfo();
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


    /**
     * click_element holds the stop-play label while a noise is in flight and the play-sound label
     * otherwise; the event name depends on ownership.
     */
    public final void trackSoundClick() {
        final boolean isAccount = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
        extra.put("dev_model", DeviceNameUtils.getDeviceName3(deviceWithComponent));
        extra.put("click_element", inNoiseProgress ? "停止播放" : "播放声音");
        if (isAccount) {
            StatTracker.getInstance().recordClick("click_device_sound", extra);
        } else {
            StatTracker.getInstance().recordClick("CLICK_DEVICE_SOUND_FAMILY", extra);
        }
    }


    /**
     * Builds the close bean for a watch or band with new-find support, the first component's did,
     * the serial, self-trigger and lyraDid; mi_watch builds the watch bean and any other type the
     * band bean.
     */
    public final AccessoryCloseBean buildAccessoryCloseBean(DeviceWithComponent dwc, String deviceType) {
        FDevice device = dwc.getDevice();
        AccessoryDeviceInfo accessoryInfo = device.getAccessoryDeviceInfo();
        AccessoryCloseBean.Builder builder = new AccessoryCloseBean.Builder(getContext(), accessoryInfo.getMac())
                .setIsSupportNewFind(true)
                .setExternalDid(device.getComponentInfo().get(0).getDid())
                .setSn(accessoryInfo.getSn())
                .setTriggeredBySelf(true).setLyraDid(accessoryInfo.getLyraDid());

        return "mi_watch".equals(deviceType) ? builder.buildMiLyrWatch() : builder.buildMiLyrBand();
    }


    /**
     * Needs bluetooth on and a connection, then asks before starting OTA; start runs startOta and
     * cancel records the choice.
     */
    public final void onOtaClick(View view) {
        if (isBusy()) { return; }
        Logger.info("FindDeviceDetailView", "OTABusiness otaRl click");
        if (BleUtil.isBluetoothOff(getContext())) {
            Toast.makeText(getContext(), getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.bluetooth_not_open), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityHelper.getInstance(getContext()).isConnected()) {
            Toast.makeText(getContext(), com.xiaomi.finddevice.FindDeviceResources.StringRes.unlock_error_network, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(com.xiaomi.finddevice.FindDeviceResources.StringRes.ota_first_dialog_title)
                .setMessage(com.xiaomi.finddevice.FindDeviceResources.StringRes.ota_first_dialog_msg)
                .setPositiveButton(com.xiaomi.finddevice.FindDeviceResources.StringRes.ota_first_dialog_start, (dialogInterface, i) -> onDialogNegative(dialogInterface, i))
                .setNegativeButton(com.xiaomi.finddevice.FindDeviceResources.StringRes.precise_find_volume_reminder_cancel, (dialogInterface, i) -> onOtaCancelClick(dialogInterface, i))
                .show();
    }


    public final void trackDetailExpose() {
        final boolean isAccount = deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()));
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("dev_type", deviceWithComponent.getDevice().getDeviceType());
        extra.put("dev_model", DeviceNameUtils.getDeviceName3(deviceWithComponent));
        if (isAccount) {
            StatTracker.getInstance().recordExpose("expose_device_detail", extra);
        } else {
            StatTracker.getInstance().recordExpose("expose_device_detail_family", extra);
        }
    }


    public final void onNoiseResult(boolean res) {
    }


    /**
     * Returns the noise card to a usable idle or active look. Visibility is reset too: every type
     * except child_watch shows the card. Active raises a blue shadow with white text and shows
     * stop or playing depending on lacksStopNoiseCommand; idle restores the default shadow and the
     * start text.
     */
    public final void updateNoiseState(boolean activated) {
        if (deviceWithComponent == null) {
            return;
        }
        playNoiseSpace.setVisibility(VISIBLE);
        if (deviceWithComponent.getDevice().getDeviceType().equals("child_watch")) {
            noiseCard.setVisibility(View.GONE);
            playNoiseSpace.setVisibility(GONE);
        } else {
            noiseCard.setVisibility(View.VISIBLE);
            playNoiseSpace.setVisibility(VISIBLE);
        }

        noiseIcon.setAlpha(1.0f);
        statusText.setAlpha(1.0f);
        detailText.setAlpha(1.0f);
        loadingBar.setVisibility(View.GONE);
        noiseIcon.setVisibility(View.VISIBLE);
        noiseCard.setClickable(true);
        if (activated) {
            noiseCard.setActivated(true);
            noiseCard.setShadowColor(ContextPermissions.getColor(getContext(), com.xiaomi.finddevice.FindDeviceResources.Color2.noising_shadow_blue));
            noiseCard.setShadowDy(10);
            noiseCard.setShadowRadiusDp(20);
            statusText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.white));
            detailText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.text_color_trans_white));
            detailText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.play_audio_status_playing));
            // Devices without a stop command show a "playing" icon instead of a stop button
            // 不支持停止播放的设备显示播放中图标，而不是停止按钮
            if (lacksStopNoiseCommand()) {
                noiseIcon.setImageDrawable(ContextPermissions.getDrawable(getContext(), com.xiaomi.finddevice.FindDeviceResources.Drawable2.ic_old_device_playing));
                statusText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.noise_playing));
            } else {
                noiseIcon.setImageDrawable(ContextPermissions.getDrawable(getContext(), com.xiaomi.finddevice.FindDeviceResources.Drawable2.ic_stop_noise));
                statusText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.stop_noising));
            }
        } else {
            float shadowDy = getResources().getDimension(com.xiaomi.finddevice.FindDeviceResources.Dimen.hyperCard_shadow_dy);
            float shadowRadius = getResources().getDimension(com.xiaomi.finddevice.FindDeviceResources.Dimen.hyperCard_shadow_radius);
            noiseCard.setShadowDy(shadowDy);
            noiseCard.setShadowRadiusDp(shadowRadius);
            noiseCard.setActivated(false);
            noiseCard.setShadowColor(ContextPermissions.getColor(getContext(), com.xiaomi.finddevice.FindDeviceResources.Color2.noising_shadow_black));
            noiseIcon.setImageDrawable(ContextPermissions.getDrawable(getContext(), com.xiaomi.finddevice.FindDeviceResources.Drawable2.start_ring));
            statusText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.start_noise));
            statusText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.text_color_black_prue));
            detailText.setText(getContext().getText(com.xiaomi.finddevice.FindDeviceResources.StringRes.play_audio_status_close));
            detailText.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.device_detail_info_sub_color));
        }
        refreshLayoutForFont();
    }


    public final void onLockClick(View view) {
        if (isBusy()) { return; }
        updateActionByDevice();
    }


    public final void onHideTipClick(View view) {
        if (isBusy()) { return; }
        divider2.setVisibility(GONE);
    }


    /**
     * Click handlers call this first; when ActionThrottle reports a repeat, the click is logged
     * and dropped.
     */
    public final boolean isBusy() {
        if (clickGuard != null && clickGuard.isThrottled()) {
            Logger.info("is double click , return");
            return true;
        }
        return false;
    }


    /**
     * Shows the reset instructions instead of the normal content when isInitializedFailed holds
     * for mi_earphones, mi_tag, mi_watch, mi_band, child_watch or iot_device, hiding the refresh
     * icon too; a working device of these types gets the normal content and icon back. Devices
     * without accessory info or of other types get the normal content and leave the icon alone.
     */
    public final void updateAccessoryViews() {
        AccessoryDeviceInfo accessoryInfo = deviceWithComponent.getDevice().getAccessoryDeviceInfo();
        if (accessoryInfo == null) {
            Logger.info("FindDeviceDetailView", "accessoryInfo is null, deviceType: " + deviceWithComponent.getDevice().getDeviceType());
            contentLayout.setVisibility(View.VISIBLE);
            controlCard.setVisibility(View.VISIBLE);
            exceptionRoot.setVisibility(View.GONE);
            return;
        }

        if (deviceWithComponent.getDevice().getDeviceType().equals("mi_earphones")) {
            Logger.debug("earphone state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlCard.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_earphone_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_earphone_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlCard.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else if (deviceWithComponent.getDevice().getDeviceType().equals("mi_tag")) {
            Logger.debug("mi_tag state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlCard.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_tag_title);
                // The five fixed numbers fill the format slots of the TAG reset description.
                resetStep.setText(getContext().getString(com.xiaomi.finddevice.FindDeviceResources.StringRes.finddevice_iot_reset_tag_desc_new, 1, 15, 2, 3, 15));
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlCard.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else if (deviceWithComponent.getDevice().getDeviceType().equals("mi_watch") || deviceWithComponent.getDevice().getDeviceType().equals("mi_band")) {
            Logger.debug("watch state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlCard.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                // Watches and bands reuse the earphone reset title with their own steps.
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_earphone_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_mi_watch_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlCard.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else if (deviceWithComponent.getDevice().getDeviceType().equals("child_watch")) {
            Logger.debug("child watch state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlCard.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_child_watch_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_child_watch_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlCard.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        }  else if (deviceWithComponent.getDevice().getDeviceType().equals("iot_device")) {
            Logger.verbose("iot device state : " + accessoryInfo.getStage());
            if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
                contentLayout.setVisibility(View.GONE);
                controlCard.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
                exceptionRoot.setVisibility(View.VISIBLE);
                resetTitle.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_iot_device_title);
                resetStep.setText(com.xiaomi.finddevice.FindDeviceResources.StringRes.reset_iot_device_step);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                controlCard.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                exceptionRoot.setVisibility(View.GONE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            controlCard.setVisibility(View.VISIBLE);
            exceptionRoot.setVisibility(View.GONE);
        }
    }


    /**
     * The three ints are the icon's screen x, y and width from the click, forwarded unchanged.
     * When OsUpdateDialogHelper allows the update dialog, only that dialog opens and its positive
     * button tries the update page; otherwise the precise-find page opens.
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
        updateActionByDevice();
    }


    /**
     * Chooses the address, age and battery display. The battery shows only with a known address
     * and a location at most 600000 ms old; example: a report 12 minutes ago is 720000 ms, so the
     * badge hides. Without any location clientUpdateTime is Long.MAX_VALUE, the difference is
     * negative, and only the address decides.
     */
    public final void updateLocationInfo() {
        String addressName = AddressUtil.getCurrentAddress(getContext(), DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent), DeviceExtensionsKt.isIphone(deviceWithComponent));
        LocationInfo locationInfo = AddressUtil.getLatestLocation(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent));
        String simpleTime = locationInfo != null ? TimeUtils.formatTimeAgo(locationInfo.getClientUpdateTime()) : null;
        final long clientUpdateTime = locationInfo != null ? locationInfo.getClientUpdateTime() : Long.MAX_VALUE;
        // A location reported more than ten minutes ago counts as stale
        final boolean isLocationTimeout = System.currentTimeMillis() - clientUpdateTime > 10 * 60 * 1000;
        if (!isKnownAddress(addressName) || isLocationTimeout) {
            setBatteryStatus(0, false, false);
        } else {
            updateBatteryInfo();
        }

        updateLocationText(addressName, simpleTime);
        updateDeviceDistance(addressName);
    }


    /**
     * Firmware lookup callback holding the view through a WeakReference, so an answer that arrives
     * after the view is gone is dropped.
     */
    public static class FirmwareUpdateCallback implements FirmwareUpdateListener {
        public final WeakReference<FindDeviceDetailView> viewRef;

        public FirmwareUpdateCallback(FindDeviceDetailView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Stores the latest version in the OTA row's tag, read later by startOta and
         * onOtaCancelClick, and shows the row.
         */
        public static void showFirmwareUpdate(final FindDeviceDetailView view, final String latestVersionName) {
            Util.trackOtaExpose(getDeviceWithComponent(view).getDevice(), latestVersionName);
            getOtaView(view).setTag(latestVersionName);
            getOtaView(view).setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            Logger.info("FindDeviceDetailView", "getFirmwareUpdateInfo onFailure " + errorCode + " " + msg);
        }

        @Override
        public void onLatestVersion(String latestVersionName) {
            final FindDeviceDetailView view = viewRef.get();
            if (view == null) { return; }

            Logger.info("FindDeviceDetailView", "getFirmwareUpdateInfo onSuccess " + latestVersionName);

            // Util.isNeedUpdate compares the installed version from getFirmwareVersion with the
            // latest; the row is shown on the main handler only when it reports an update is
            // needed.
            if (Util.isNeedUpdate(callGetFirmwareVersion(view), latestVersionName)) {
                getMainHandler(view).post(() -> showFirmwareUpdate(view, latestVersionName));
            }
        }
    }

}
