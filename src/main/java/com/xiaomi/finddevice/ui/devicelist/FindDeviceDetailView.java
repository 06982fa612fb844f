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
import miuix.appcompat.app.q_2;
import miuix.appcompat.app.u0_2;
import miuix.cardview.HyperCardView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import devicepair.state.IphoneStateManager;
import devicepair.state.PairedDeviceStateManager;

import app.proxy.Logger;

import app.stat.StatTracker;

import click.PreciseFindClickListener;

/**
 * 设备详情视图，展示设备信息并提供相关操作入口。
 */
public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {

    public interface DeviceActionListener {
        void onLocateClick(FDevice device);

        void onSoundClick(FDevice device);

        void onNavigateClick(FDevice device);

        boolean onCloseDetail(boolean refresh, boolean animate);
    }

    public class IosAppRunningTask extends AsyncTask<Void, Void, Boolean> {

        public final String deviceId;

        public IosAppRunningTask(String deviceId) {
            this.deviceId = deviceId;
        }


        /**
         * Runs off the main thread because the query may cross a process boundary. A
         * RemoteException is logged and treated as "not running".
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                boolean iosAppRunning =
                        PairedDeviceStateManager.getInstance().isIOSAppRunning(deviceId);
                // IphoneStateManager is told only about a running app. A false result notifies
                // nothing.
                if (iosAppRunning) {
                    IphoneStateManager.getInstance().onActiveChanged(deviceId, true);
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
            // Only a running app changes the UI, by hiding the Bluetooth tip, action and card. A
            // false result leaves them as they are.
            if (iosAppRunning) {
                hideBluetoothTip(FindDeviceDetailView.this);
                hideBluetoothAction(FindDeviceDetailView.this);
                bluetoothCard.setVisibility(GONE);
            }
        }
    }

    public static final String LOG_TAG = "FindDeviceDetailView";
    /**
     * 600000 ms is 10 minutes.
     */
    public static final int DEFAULT_TIMEOUT_MS = 600000;
    public static final int MSG_CODE_100 = 100;
    public static final int MSG_CODE_101 = 101;
    public static final int MSG_CODE_102 = 102;
    public static final int MSG_CODE_103 = 103;
    public static final int MSG_CODE_104 = 104;
    /**
     * Upper limit on retries.
     */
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
    public TextView lostNotifyText;
    public TextView clearDataText;
    public TextView navigateText;
    public TextView deviceTitleSubText;
    public View actionView;
    public u0_2 dialog;
    public TextView eraseLink;
    public View divider;
    public View divider2;
    public HyperCardView deviceCardView;
    public BroadcastReceiver batteryReceiver;
    public HyperCardView messageLocationView;
    public HyperCardView locationCard;
    public IosAppRunningTask fetchTask;
    public HyperCardView noiseCard;
    public CompoundButton.OnCheckedChangeListener notifyCheckedListener;
    public View controlCard;
    public DeviceWithComponent deviceWithComponent;
    public TextView lockText;
    public SlidingSwitchCompat notifySwitch;
    public View closeButton;
    public DeviceActionListener actionCallback;
    public View closeSendMessageButton;
    public boolean noiseRingActive;
    public View belsaDexEntry;
    public boolean attached;
    public View closeMessageButton;
    public OpenOrCloseOperationHelper openOrCloseHelper;
    public View otaEntry;
    public LinearLayout componentLayout;
    public TextView deviceTitle;
    public ImageView deviceIconView;
    public LyrDeviceDao lyrDeviceDao;
    public boolean firmwareUpdated;
    public TextView nameText;
    public TextView findLabel;
    public View cardContainer;
    public TextView lostNotifyState;
    public ProgressBar locatingProgress;
    public View contentView;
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
    public q_2 progressDialog;
    public int displayState;
    public BroadcastReceiver accessoryCloseReceiver;
    public AccountManagerFuture<Bundle> confirmCredentialsFuture;
    public LinearLayout actionsLayout;
    public LinearLayout actionLayout;
    public View loadingView;
    public TextView belsaDexText;
    public HyperCardView locationCard2;
    public TextView belsaDexTip;
    public TextView noiseText;
    public LinearLayout controlContainer;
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
    /**
     * 10000 ms is 10 seconds.
     */
    public final long noiseTimeout = 10000L;
    public long lastLogTime = 0L;
    public ActionThrottle clickGuard = null;
    public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public List<String> sentMessageFids = new ArrayList<>();
    public boolean batteryMonitorRegistered = false;
    /**
     * "0" is the component id used for single-component devices and AirPods.
     */
    public String currentComponentId = "0";
    public long lastLocateTime = 0L;
    public boolean refreshing = false;

    // what 为 1 时刷新设备信息，为 2 时隐藏定位进度
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // what 1 redraws from the current deviceWithComponent. what 2 hides the locating progress.
        // Other codes are ignored.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                updateDeviceInfo(deviceWithComponent);
            } else if (msg.what == 2) {
                locatingProgress.setVisibility(GONE);
            }
            // Returning false lets Handler.handleMessage run as well. On a plain Handler that does
            // nothing.
            return false;
        }
    });

    /**
     * 5 × 1000 = 5000 ms. LONG_DELAY_MS is 60 × 1000 = 60000 ms.
     */
    public final long SHORT_DELAY_MS = 5L * 1000;
    public final long LONG_DELAY_MS = 60L * 1000;

    public DeviceListBusiness.DeviceDetailUpdateListener deviceDetailUpdateListener =
            updateDevice -> {
                // Updates for a different user are dropped, so the view never switches accounts.
                // When nothing is shown yet, every update is accepted.
                if (deviceWithComponent != null && !(updateDevice.getUserId()).equals
                        (deviceWithComponent.getDevice().getUserId())) {
                    return;
                }
                // Single-component devices and AirPods always use component "0". The stored id is
                // reset so a later multi-component update does not look for a stale component.
                if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(updateDevice)) {
                    currentComponentId = "0";
                    updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                            "0"));
                } else if (DeviceExtensionsKt.isFullVersion(updateDevice)) {
                    // The list is read with get(0), so smartSplitByMiEarPhone must return at least
                    // one entry for a full-version device.
                    List<DeviceWithComponent> components = DeviceExtensionsKt.smartSplitByMiEarPhone(updateDevice);
                    DeviceWithComponent deviceWithComponent0 = components.get(0);
                    Logger.debug(LOG_TAG, "PCF_onUpdate: deviceWithComponent0.getComponentId(): "
                            + deviceWithComponent0.getComponentId()
                            + " currentComponentId: " + currentComponentId);
                    // This keeps the user on the component they were already viewing, as long as
                    // it still exists in the new split.
                    for (DeviceWithComponent component : components) {
                        if (currentComponentId.equals(component.getComponentId())) {
                            updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                                    currentComponentId));
                            return;
                        }
                    }
                    // The viewed component has disappeared, so fall back to the first split entry.
                    // currentComponentId is not changed here.
                    if (!deviceWithComponent0.getComponentId().equals(currentComponentId)) {
                        updateDeviceInfo(deviceWithComponent0);
                        return;
                    }
                    updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                            currentComponentId));
                } else {
                    // Neither single-component nor full-version: the update is applied under
                    // whatever component id is currently stored.
                    updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(updateDevice,
                            currentComponentId));
                }

            };

    public final PairedDeviceStateManager.ActiveListener lyraListener =
            new PairedDeviceStateManager.ActiveListener() {

                @Override
                public void onActiveChanged(String deviceId, boolean active) {
                    // The Apple info is read on the calling thread before posting. A device
                    // without Apple info ignores every activity change.
                    AppleDeviceInfo deviceInfo =
                            deviceWithComponent.getDevice().getAppleDeviceInfo();
                    if (deviceInfo == null) {
                        return;
                    }
                    // Visibility changes are posted to the main-looper handler because this
                    // callback may arrive on another thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only changes for this device's Lyra id count. An active device hides
                            // the Bluetooth card, action and tip. An inactive one shows all three
                            // again.
                            if (deviceId.equals(deviceInfo.getDeviceLyraDid())) {
                                if (active) {
                                    bluetoothCard.setVisibility(GONE);
                                    hideBluetoothAction(FindDeviceDetailView.this);
                                    hideBluetoothTip(FindDeviceDetailView.this);
                                } else {
                                    bluetoothCard.setVisibility(VISIBLE);
                                    showBluetoothAction(FindDeviceDetailView.this);
                                    showBluetoothTip(FindDeviceDetailView.this);
                                }
                            }
                        }
                    });

                }
            };
    public boolean belsaDexOpening = false;
    public final PreciseFindClickListener preciseCardClickListener =
            new PreciseFindClickListener() {
                // Static so that the delayed reset holds only the activity. Drag is turned off
                // again only while the activity is still alive.
                public static void resetActivityState(FindMainActivity activity) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.setDragEnabled(false);
                    }
                }

                @Override
                public void onSingleClick(View view) {
                    // Repeated taps inside the throttle window are ignored before anything is
                    // logged or opened.
                    if (isFastClick(FindDeviceDetailView.this)) {
                        return;
                    }

                    Logger.debug(LOG_TAG, "PCF_ belsadex onSingleClick");
                    if (deviceWithComponent == null) {
                        return;
                    }
                    // The click is reported before the activity checks, so it is reported even
                    // when precise find does not open.
                    onBelsaDexClick(FindDeviceDetailView.this);
                    Context context = view.getContext();
                    int[] location = new int[2];
                    // The icon's on-screen position and width are passed on as the origin for
                    // opening precise find.
                    belsaDexIcon.getLocationOnScreen(location);
                    int cardX = location[0];
                    int cardY = location[1];
                    int cardWidth = belsaDexIcon.getWidth();
                    if (!(context instanceof AppCompatActivity)) {
                        return;
                    }
                    AppCompatActivity activity = (AppCompatActivity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (activity instanceof FindMainActivity) {
                        FindMainActivity mainActivity = (FindMainActivity) activity;
                        // Drag stays enabled for one second and is then switched off by
                        // resetActivityState.
                        mainActivity.setDragEnabled(true);
                        view.postDelayed(() -> resetActivityState(mainActivity), 1000L);
                    }
                    openBelsaDex(FindDeviceDetailView.this, activity, cardX, cardY, cardWidth);
                }
            };

    public FindDeviceDetailView(Context context) {
        this(context, null);
    }

    public FindDeviceDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyleAttr are not passed to super, so XML attributes and style are not applied
     * to this view.
     */
    public FindDeviceDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context);
        init();
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that is no longer showing
     * stays referenced.
     */
    private void dismissDialog() {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void onNoticeDialogClick(DialogInterface dialog, int which) {}

    public static void onTipDialogClick(DialogInterface dialog, int which) {}

    /**
     * This writes "cancel" into the caller's map before tracking, so the same map keeps that entry
     * afterwards.
     */
    public static void onSendMessageCancelClick(Map map, DialogInterface dialog, int which) {
        map.put("click_element", "cancel");
        StatTracker.getInstance().trackEvent("click_send_message_dialog", map);
    }

    public static void onConfirmDialogClick(DialogInterface dialog, int which) {}

    // 以下静态方法供外部读写本视图的字段
    public static LinearLayout getComponentLayout(FindDeviceDetailView view) {
        return view.componentLayout;
    }

    public static TextView getDeviceTitle(FindDeviceDetailView view) {
        return view.deviceTitle;
    }

    public static TextView getNameText(FindDeviceDetailView view) {
        return view.nameText;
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

    public static View getBelsaDexEntry(FindDeviceDetailView view) {
        return view.belsaDexEntry;
    }

    public static TextView getStatusText(FindDeviceDetailView view) {
        return view.statusText;
    }

    /**
     * The intent is limited to the com.xiaomi.bluetooth package. A null context or an empty mac
     * only logs a warning and sends nothing.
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

    /**
     * Setting this changes which component the next update keeps.
     */
    public static void setCurrentComponentId(FindDeviceDetailView view, String componentId) {
        view.currentComponentId = componentId;
    }

    /**
     * The order matters. The layout must be inflated before initViews looks up its children, and
     * the helper is created before initListeners so listeners can use it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.device_detail_info, this, true);
        initViews();
        // The context is cast to Activity, so building this view from a non-Activity context
        // throws ClassCastException.
        openOrCloseHelper = new OpenOrCloseOperationHelper((Activity) getContext(),
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
            @Override
            public void onClosePhoneFindEndAction(boolean result) {
                // Only a successful close removes the device from the list and closes the detail,
                // with a refresh and no animation.
                if (result) {
                    DeviceListBusiness.getInstance()
                            .deleteDevice(deviceWithComponent.getDevice());
                    if (actionCallback != null) {
                        actionCallback.onCloseDetail(true, false);
                    }
                }
            }
        });
        initListeners();
        // The DAO comes from the application context so that it does not depend on this view's
        // activity.
        lyrDeviceDao = AppDatabase.Companion.getInstance(Application.getAppContext()).lyrDeviceDao();
        initData();
        clickGuard = new ActionThrottle();
    }

    public static void setConfirmCredentialsFuture(FindDeviceDetailView view, AccountManagerFuture future) {
        view.confirmCredentialsFuture = future;
    }

    public static void setFirmwareUpdated(FindDeviceDetailView view, boolean updated) {
        view.firmwareUpdated = updated;
    }
}
