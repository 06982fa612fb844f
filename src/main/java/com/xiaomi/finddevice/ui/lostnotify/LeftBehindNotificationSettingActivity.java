/*
 * Shows and edits the left-behind notification settings for one device component, passed in as a
 * DeviceWithComponent extra. The screen has a switch that turns the notification on or off and a
 * list of trusted locations. onCreate builds the adapter, wires the views, loads the stored
 * locations and the switch state, and then handleIntent adds any location carried by the launch
 * intent; onNewIntent repeats only that last step. Places picked in TrustLocationActivity come
 * back through onActivityResult and appear at once under a "temp_" key. They are then sent to
 * TrustedLocationBusiness, whose answer fills tempKeyMap so the row can later be deleted by its
 * server key. Switch changes go to AppleDeviceUpdateNotifyBusiness for apple_iphone devices and to
 * LostNotifyBusiness otherwise, while ignoreCheckChange or a detached listener stops programmatic
 * updates from coming back as user changes.
 */
package com.xiaomi.finddevice.ui.lostnotify;

import android.annotation.SuppressLint;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.trustlocation.AppleDeviceUpdateNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.trustlocation.TrustedLocationBusiness;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.GpsLocationInfo;
import com.xiaomi.finddevice.protocol.SeparateNotifyInfo;
import com.xiaomi.finddevice.protocol.TrustLocationInfo;
import com.xiaomi.finddevice.protocol.TrustedLocationLocalBean;
import com.xiaomi.finddevice.ui.StatBaseActivity;
import com.xiaomi.finddevice.ui.v2map.trustlocation.TrustLocationActivity;
import com.xiaomi.finddevice.v2.data.AppleDeviceNotifyInfo;

import app.bluetooth.DeviceNameUtils;

import widget.ViewInsetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.proxy.Logger;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.recyclerview.widget.RecyclerView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;
import miuix.springback.view.SpringBackLayout;

import network.NetworkUtils;

import app.devicestate.StateCache;

public class LeftBehindNotificationSettingActivity extends StatBaseActivity {

    public static final String KEY_DEVICE_WITH_COMPONENT = "key_device_with_component";
    public static final String COMPONENT_ID = "component_id";
    public static final String KEY_FID = "key_fid";
    /**
     * Upper bound on trusted locations per device; onAddClick refuses to open the picker once the
     * stored key list for the fid reaches it, and onActivityResult checks it again against the
     * adapter's item count.
     */
    public static final int MAX_TRUST_LOCATION_COUNT = 10;
    /**
     * A type equal to this value makes handleIntent and onActivityResult pass coverSameType=true
     * to addTrustedLocation; any other value passes false.
     */
    public static final int DEFAULT_TYPE = 0; // 包含添加同类型设备

    private DeviceWithComponent deviceWithComponent;
    private View rootView;

    private SlidingSwitchCompat lostNotifySwitch;
    private RecyclerView recyclerView;
    private TrustLocationAdapter trustLocationAdapter;
    private TextView notifyToText;
    private SpringBackLayout springBackLayout;
    // 移除地址时的加载弹窗
    private ProgressDialog removeProgressDialog;
    // 开启/关闭 Apple 设备通知时的状态切换弹窗
    private ProgressDialog separateProgressDialog;
    // 临时 tempKey 到返回 key 的映射，用于更新图片以及删除地址
    private final Map<String, String> tempKeyMap = new HashMap<>();

    /**
     * Raised around programmatic setChecked calls in updateNotifySwitchState so that
     * onSwitchChanged returns early instead of issuing the stored state again through the business
     * classes.
     */
    private boolean ignoreCheckChange = false;
    /**
     * Kept in a field so revertSwitchState and onUpdateFailed can detach it while they flip the
     * switch back, and then attach the same listener again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Static button handlers passed as method references to the alert dialogs; each one only
     * closes its dialog.
     */
    private static void dismissAddMaxDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reuses the caller's intent and only sets its target class, so the extras the caller put on
     * it, such as KEY_DEVICE_WITH_COMPONENT and the name/address/lat/lng/coordinate/type fields
     * read by handleIntent, reach onCreate unchanged.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, LeftBehindNotificationSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_notify);
        Intent intent = getIntent();
        // The device extra is mandatory: anything other than a DeviceWithComponent, a missing
        // extra included, aborts creation with a RuntimeException, because every later step reads
        // the fid and component id from it.
        Parcelable parcelableExtra = intent.getParcelableExtra(KEY_DEVICE_WITH_COMPONENT);
        if (parcelableExtra instanceof DeviceWithComponent) {
            deviceWithComponent = (DeviceWithComponent) parcelableExtra;
        } else {
            throw new RuntimeException("extra error ! currentDeviceWithComponent is null");
        }
        // The adapter must exist before initViews, which attaches it to the RecyclerView and loads
        // data into it, and before registerTrustLocationListener sets its callbacks.
        trustLocationAdapter = new TrustLocationAdapter(this, deviceWithComponent.getDevice().getFid());
        initViews();
        setupActionBar();
        registerTrustLocationListener();
        // 处理传入的地址数据
        handleIntent(intent);
    }

    /**
     * When this activity is already running, a new intent only adds its location; setIntent is not
     * called, so the device shown stays the one read in onCreate.
     */
    @Override
    public void onNewIntent(@NonNull Intent intent, @NonNull ComponentCaller caller) {
        // 添加新传入的地址
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // 添加传递进来的地址参数
        String name = intent.getStringExtra("name");
        // Every field must be present for an add. An empty name, address or coordinate, or a
        // latitude or longitude of exactly 0.0 (the default when the extra is missing), skips the
        // add without any message. Unlike onActivityResult, no optimistic row is put into the
        // adapter here and the accuracy is fixed at 250.
        String address = intent.getStringExtra("address");
        int type = intent.getIntExtra("type", DEFAULT_TYPE);
        double lat = intent.getDoubleExtra("lat", 0.0);
        double lng = intent.getDoubleExtra("lng", 0.0);
        LatLng ll = new LatLng(lat, lng);
        String coordinateType = intent.getStringExtra("coordinate");
        Logger.debug("handle intent, name: " + name +
                ", address: " + address +
                ", type: " + type +
                ", latlng: " + ll +
                ", coordinate: " + coordinateType);
        // 字段不为空，执行地址添加
        if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || ll.latitude == 0 || ll.longitude == 0 || TextUtils.isEmpty(coordinateType))) {
            // type=0 时同类型设备皆添加
            TrustedLocationLocalBean localBean = new TrustedLocationLocalBean(lng, lat, 250, name, address, coordinateType);
            addTrustedLocation(localBean, type == 0, null);
        }

    }

    /**
     * Sends one location to TrustedLocationBusiness for this fid and component. tempKey names the
     * optimistic row shown by onActivityResult. Once the server returns the new location's key
     * (onlyKey), the pair is stored in tempKeyMap and the row's image is refreshed with the URL
     * from that key's entry in the returned map, or with null when the entry or its image info is
     * missing.
     */
    private void addTrustedLocation(TrustedLocationLocalBean localBean, boolean coverSameType, String tempKey) {
        TrustedLocationBusiness.getInstance().addTrustedLocation(localBean, new TrustedLocationBusiness.AddTrustedLocationCallback() {
            @Override
            public void onResultError(int errorCode, String errorMessage) {
                // Add failures show a toast and reload the list, which drops an optimistic temp
                // row already added.
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.trust_location_add_failed), Toast.LENGTH_LONG).show();
                    loadTrustLocations();
                });
            }

            @Override
            public void onResultFinish(Map<String, TrustLocationInfo> value, int resultCode, String onlyKey) {
                TrustLocationInfo trustLocationInfo = value == null ? null : value.get(onlyKey);
                String objectUrl = null;
                if (trustLocationInfo != null && trustLocationInfo.getImgInfo() != null) {
                    objectUrl = trustLocationInfo.getImgInfo().getObjectUrl();
                }
                final String showUrl = objectUrl;
                // This mapping is what lets onTempLocationClick and showDeleteDialog turn a
                // clicked temp row into a key that deleteTrustLocation can parse.
                tempKeyMap.put(tempKey, onlyKey);
                runOnUiThread(() -> {
                    updateTrustLocationImage(tempKey, showUrl);
                });
            }
        }, getApplicationContext(), this.deviceWithComponent.getDevice().getFid(), this.deviceWithComponent.getComponentId(), coverSameType);
    }

    private void setupActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lost_notify);
            actionBar.setExpandState(1);
            actionBar.setResizable(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.lost_notify_title_background_color)));
        }
    }

    private void registerTrustLocationListener() {
        trustLocationAdapter.setListener(new TrustLocationAdapter.TrustLocationListener() {
            // Plain item clicks do nothing; only saved-location and temp-location clicks open the
            // delete dialog, and the add entry opens the picker or the limit dialog.
            @Override
            public void onLocationItemClick(TrustLocationInfo item) {
            }

            @Override
            public void onSavedLocationClick(String key, TrustLocationInfo item) {
                showDeleteDialog(key, item);
            }

            @Override
            public void onTempLocationClick(@NonNull String key, @NonNull TrustLocationInfo item) {
                // A temp row has no server key until addTrustedLocation's callback fills
                // tempKeyMap, so a click before then finds no mapping and is ignored.
                String onlyKey = tempKeyMap.get(key);
                if (onlyKey != null) {
                    showDeleteDialog(onlyKey, item);
                }
            }

            @Override
            public void onAddClick() {
                // The limit is checked against the keys stored for this fid in DeviceDataManager,
                // not against the adapter rows; for example, with 10 stored keys the max dialog
                // appears, and with 9 the picker opens.
                final List<String> trustLocationKeyList = DeviceDataManager.getTrustLocationKeyList(deviceWithComponent.getDevice().getFid());
                final int size = trustLocationKeyList.size();
                Logger.debug("count: " + "size " + size);
                if (size >= MAX_TRUST_LOCATION_COUNT) {
                    showAddMaxDialog();
                } else {
                    launchTrustLocationActivity();
                }
            }

        });
    }

    private void updateNotifySwitchState() {
        // Apple 设备：从设备数据中获取状态
        if ("apple_iphone".equals(deviceWithComponent.getDevice().getDeviceType())) {
            // For apple_iphone devices the state comes from the device's separate-notify info;
            // when that entry is missing, a warning is logged and the switch is left unchecked.
            SeparateNotifyInfo appleNotifyInfo = DeviceDataManager.getDeviceSeparateInfo(deviceWithComponent.getDevice().getFid());
            boolean appleChecked = false;
            if (appleNotifyInfo != null) {
                appleChecked = appleNotifyInfo.isEnable();
            } else {
                Logger.warn("DeviceSeparateInfo is null for fid=" + deviceWithComponent.getDevice().getFid());
            }
            ignoreCheckChange = true;
            lostNotifySwitch.setChecked(appleChecked);
            ignoreCheckChange = false;
        } else if (StateCache.getInstance().isInitialized()) {
            // When StateCache is initialized, the stored state is read directly in this call;
            // otherwise the read runs inside a CoreServer mission.
            boolean isChecked = LostNotifyBusiness.getInstance().getDeviceLostNotifyState(deviceWithComponent.getDevice(), deviceWithComponent.getComponentId());
            ignoreCheckChange = true;
            lostNotifySwitch.setChecked(isChecked);
            ignoreCheckChange = false;
        } else {
            // The posted setChecked raises the flag itself, so syncing the switch with stored
            // state does not reach onSwitchChanged.
            ignoreCheckChange = true;
            // The mission's result reaches the switch through lostNotifySwitch.post, so setChecked
            // runs on the view's thread. The flag set just before executeMission is cleared as
            // soon as that call returns, so it covers only the synchronous part.
            CoreServer.getInstance().executeMission(new SingleTaskMission(new SingleTask() {

                @Override
                public void runWhitOutFinish() {
                    boolean isChecked = LostNotifyBusiness.getInstance().getDeviceLostNotifyState(deviceWithComponent.getDevice(), deviceWithComponent.getComponentId());
                    lostNotifySwitch.post(() -> applyCheckedState(isChecked));
                }

                private void applyCheckedState(boolean checked) {
                    ignoreCheckChange = true;
                    lostNotifySwitch.setChecked(checked);
                    ignoreCheckChange = false;
                }
            }, null, "initNearDeviceManager"));
            ignoreCheckChange = false;
        }
    }

    /**
     * Order matters here: the switch listener is attached before updateNotifySwitchState runs,
     * which is why that method guards its setChecked calls, and the adapter is set before
     * loadTrustLocations can deliver data.
     */
    private void initViews() {
        rootView = findViewById(R.id.rootView_lost_notify);
        lostNotifySwitch = findViewById(R.id.ssc_switch_lost_notify);
        notifyToText = findViewById(R.id.tv_on_lost_nofity_to);
        // Fills the explanation line with this device's display name and the self-device name that
        // DeviceListBusiness reports, as the two arguments of the on_lost_nofity_to format string.
        notifyToText.setText(getString(R.string.on_lost_nofity_to, DeviceNameUtils.getDeviceName3(deviceWithComponent), DeviceListBusiness.getInstance().getSelfDeviceName()));
        checkedChangeListener = (buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked);
        lostNotifySwitch.setOnCheckedChangeListener(checkedChangeListener);

        recyclerView = findViewById(R.id.lost_notify_recyclerView);
        // 设置数据适配器
        recyclerView.setAdapter(trustLocationAdapter);
        // 设置布局管理器为线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        springBackLayout = findViewById(R.id.spring_back);
        loadTrustLocations();
        updateNotifySwitchState();

        ViewInsetHelper.applyInsets(rootView, springBackLayout);
    }

    /**
     * Called with the state the user just switched to, so setting !wasChecked puts the switch back
     * where it was. For example, a tap that turned the switch on with no network shows the network
     * toast and turns it off again. The listener is detached during the flip so that
     * onSwitchChanged is not entered again.
     */
    private void revertSwitchState(boolean wasChecked) {
        Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
        lostNotifySwitch.setOnCheckedChangeListener(null);
        lostNotifySwitch.setChecked(!wasChecked);
        lostNotifySwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Deletes by server key, so key must be a decimal number because it is passed through
     * Long.parseLong; temp keys have to be resolved through tempKeyMap first. A spinner stays up
     * until either callback closes it, and on success the list is redrawn from the remaining
     * locations the server returns rather than by removing one row locally.
     */
    private void deleteTrustLocation(String key, DialogInterface dialog, int which) {
        showRemoveProgressDialog();
        TrustedLocationBusiness.getInstance().deleteTrustedLocation(new TrustedLocationBusiness.DeleteTrustedLocationCallback() {
            @Override
            public void onResultError(int errorCode, String errorMessage) {
                // On failure the remove progress dialog is closed and a network error toast is
                // shown.
                Logger.log("Delete failed: errorCode=" + errorCode + ", errorMsg=" + errorMessage);
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResultFinish(Map<String, TrustLocationInfo> remainingTrustedLocations, int remainingSize) {
                // runOnUiThread makes the UI update valid whichever thread delivers the callback;
                // when that is already the UI thread, the action runs at once.
                runOnUiThread(() -> onDeleteFinished(remainingTrustedLocations));
            }

            private void onDeleteFinished(Map<String, TrustLocationInfo> remainingTrustedLocations) {
                showTrustLocations(remainingTrustedLocations);
                dismissProgressDialog();
            }
        }, this, deviceWithComponent.getDevice().getFid(), Long.parseLong(key));
    }

    private void launchTrustLocationActivity() {
        Logger.info("launchTrustLocationActivity");
        Intent intent = new Intent(this, TrustLocationActivity.class);
        intent.putExtra("device_type", deviceWithComponent.getDevice().getDeviceType());
        // Request code 1 is not checked on return: onActivityResult treats any RESULT_OK result as
        // a picked location.
        startActivityForResult(intent, 1);
    }

    private void loadTrustLocations() {
        String fid = deviceWithComponent.getDevice().getFid();
        String componentId = deviceWithComponent.getComponentId();
        TrustedLocationBusiness.getInstance();
        // Local and remote updates (isLocalData) both replace the list in the same way. A load
        // error is only logged, and the list stays as it was.
        TrustedLocationBusiness.loadTrustedLocation(getApplicationContext(), fid, componentId, new TrustedLocationBusiness.DataCallback() {

            @Override
            public void onDataUpdate(Map<String, TrustLocationInfo> remainingTrustedLocations, boolean isLocalData) {
                runOnUiThread(() -> onTrustLocationsLoaded(remainingTrustedLocations));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.info("loadTrustedLocation failed: " + errorMessage);
            }

            private void onTrustLocationsLoaded(Map<String, TrustLocationInfo> trustLocations) {
                showTrustLocations(trustLocations);
            }
        });
    }

    /**
     * A null map is shown as an empty list, and the list and root view are made visible on every
     * update.
     */
    public void showTrustLocations(Map<String, TrustLocationInfo> trustedLocations) {
        Logger.debug("showTrustList:" + trustedLocations);
        recyclerView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        trustLocationAdapter.updateLocations(trustedLocations == null ? new HashMap<>() : trustedLocations);
    }

    private void showAddMaxDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.trust_location_dialog_add_max_title)
                .setMessage(R.string.trust_location_dialog_add_max_message)
                .setPositiveButton(R.string.i_know, LeftBehindNotificationSettingActivity::dismissAddMaxDialog)
                .create().show();
    }

    private void showDeleteDialog(String key, TrustLocationInfo trustLocationInfo) {
        // Keys starting with temp_ are swapped for their server key from tempKeyMap, and other
        // keys are used as they are. The confirm button captures the resolved key, so the mapping
        // is read when the dialog opens, not when the user confirms.
        String newKey = key.startsWith("temp_") ? tempKeyMap.get(key) : key;
        new AlertDialog.Builder(this)
                .setTitle(R.string.trust_location_dialog_delete_title)
                .setMessage(R.string.trust_location_dialog_delete_message)
                .setPositiveButton(R.string.trust_location_dialog_delete_confirm, (dialoDeleteg, which) -> deleteTrustLocation(newKey, dialoDeleteg, which))
                .setNegativeButton(R.string.trust_location_dialog_button_cancel, LeftBehindNotificationSettingActivity::dismissDeleteDialog)
                .create().show();
    }

    private void dismissSeparateProgressDialog() {
        if (separateProgressDialog != null) {
            separateProgressDialog.dismiss();
            separateProgressDialog = null;
        }
    }

    /**
     * Any earlier spinner is dismissed first, so only one separate-status dialog is referenced at
     * a time. It cannot be cancelled, so it stays until an updateNotify callback dismisses it.
     */
    private void showSeparateProgressDialog() {
        dismissSeparateProgressDialog();
        separateProgressDialog = new ProgressDialog(this);
        separateProgressDialog.setMessage(getString(R.string.sepatate_status_change));
        separateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        separateProgressDialog.setCancelable(false);
        separateProgressDialog.show();
    }

    /**
     * Works like showSeparateProgressDialog but for deletes: it replaces any open remove dialog
     * and stays until a deleteTrustLocation callback calls dismissProgressDialog.
     */
    private void showRemoveProgressDialog() {
        dismissProgressDialog();
        removeProgressDialog = new ProgressDialog(this);
        removeProgressDialog.setMessage(getString(R.string.trust_location_remove_loading));
        removeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        removeProgressDialog.setCancelable(false);
        removeProgressDialog.show();
    }

    // 通知控件图片更新
    public void updateTrustLocationImage(String dummyKey, String url) {
        // Finds the row by view tags: the image view tagged with the key and the delete button
        // tagged "btnDelete_" plus the key, so a row that is not bound in the RecyclerView at that
        // moment is not updated. The corner radius is 10dp converted to pixels; for example, it is
        // 30 px on a screen with density 3.0.
        if (recyclerView != null) {
            ImageView targetImageView = recyclerView.findViewWithTag(dummyKey);
            ImageView deleteImageView = recyclerView.findViewWithTag("btnDelete_" + dummyKey);
            if (targetImageView != null) {
                int radius = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10, targetImageView.getContext().getResources().getDisplayMetrics());
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(radius));
                // The default trust-location drawable is shown while the image loads and again if
                // the URL is null or the load fails.
                Glide.with(getApplicationContext())
                        .load(url) // 加载网络图片
                        .apply(requestOptions)
                        .placeholder(R.drawable.trust_location_default) // 加载中状态的图片
                        .error(R.drawable.trust_location_default) // 加载失败状态的图片
                        .into(targetImageView);
                // Once the server has answered, the row's delete button switches to the remove
                // icon.
                deleteImageView.setImageResource(R.drawable.trust_location_remove);
            }
        }
    }

    private void dismissProgressDialog() {
        if (removeProgressDialog != null) {
            removeProgressDialog.dismiss();
            removeProgressDialog = null;
        }
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic changes flagged by ignoreCheckChange stop here; the revert paths detach the
        // listener instead.
        if (ignoreCheckChange) {
            return;
        }

        // Apple 设备：通过专门业务处理
        if ("apple_iphone".equals(deviceWithComponent.getDevice().getDeviceType())) {
            // Without a network the switch is flipped back with an error toast and nothing is
            // sent. Otherwise a non-cancelable spinner is shown, and the new state is sent with
            // the fid and the getDeviceLyraDid value.
            if (!NetworkUtils.isNetworkConnected(this)) {
                runOnUiThread(() -> revertSwitchState(isChecked));
                return;
            }
            showSeparateProgressDialog();
            AppleDeviceUpdateNotifyBusiness.getInstance().updateNotify(getApplicationContext(), this.deviceWithComponent.getDevice(), this.deviceWithComponent.getDevice().getFid(), isChecked, deviceWithComponent.getDevice().getAppleDeviceInfo().getDeviceLyraDid(), new AppleDeviceUpdateNotifyBusiness.UpdateNotifyCallback() {
                @Override
                public void onResultError(int errorCode, String errorMessage) {
                    Logger.info("onResultError: " + errorCode + ", errorMsg: " + errorMessage);
                    runOnUiThread(() -> {
                        onUpdateFailed(isChecked);
                    });
                }

                @Override
                public void onResultFinish(@NonNull AppleDeviceNotifyInfo resultInfo, int resultCode) {
                    Logger.log("onResultFinish: " + resultInfo + ", resultCode: " + resultCode);
                    runOnUiThread(() -> {
                        dismissSeparateProgress();
                    });
                }

                private void dismissSeparateProgress() {
                    dismissSeparateProgressDialog();
                }

                // Restores the state from before the tap in the same way as revertSwitchState, but
                // without a toast.
                private void onUpdateFailed(boolean wasChecked) {
                    dismissSeparateProgressDialog();
                    lostNotifySwitch.setOnCheckedChangeListener(null);
                    lostNotifySwitch.setChecked(!wasChecked);
                    lostNotifySwitch.setOnCheckedChangeListener(checkedChangeListener);
                }
            });
        } else {
            // Other devices hand the new state to LostNotifyBusiness, with no spinner, revert or
            // error handling in this class.
            LostNotifyBusiness.getInstance().switchDeviceLostNotifyState(deviceWithComponent.getDevice(), isChecked);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any request that returns RESULT_OK is read as a picked
        // location; a missing accuracy defaults to 250, which matches handleIntent.
        if (resultCode == RESULT_OK) {
            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            String name = data.getStringExtra("name");
            String address = data.getStringExtra("address");
            int accuracy = data.getIntExtra("accuracy", 250); // 回传 accuracy
            String coordinateType = data.getStringExtra("coordinate"); // 回传坐标系类型
            // The temp key is "temp_" followed by the current time in milliseconds, and
            // showDeleteDialog's prefix test relies on that prefix.
            String tempKey = "temp_" + System.currentTimeMillis(); // 生成临时 key
            List<GpsLocationInfo> trustedLocationInfos = new ArrayList<>();
            GpsLocationInfo gpsLocationInfo = new GpsLocationInfo(lat, lng, name, address, coordinateType);
            trustedLocationInfos.add(gpsLocationInfo);
            // This check uses the adapter's item count and rejects only when it is above
            // MAX_TRUST_LOCATION_COUNT; for example, 11 items show the max dialog and 10 let the
            // add go ahead.
            if (trustLocationAdapter.getItemCount() > MAX_TRUST_LOCATION_COUNT) {
                showAddMaxDialog();
            } else {
                // 本地先更新列表显示
                trustLocationAdapter.putLocation(tempKey, new TrustLocationInfo(name, accuracy, trustedLocationInfos, null));
                // The row is put into the adapter before the server call, with its last
                // constructor argument null, so the user sees it at once. addTrustedLocation later
                // links tempKey to the server key and refreshes the image, or reloads the list on
                // failure.
                int type = data.getIntExtra("type", DEFAULT_TYPE);
                TrustedLocationLocalBean localBean = new TrustedLocationLocalBean(lng, lat, accuracy, name, address, coordinateType);
                addTrustedLocation(localBean, type == 0, tempKey);
            }
        }
    } 
}
