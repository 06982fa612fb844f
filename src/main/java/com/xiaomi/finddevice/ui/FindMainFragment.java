/*
 * Hosts a map with a bottom sheet whose content switches among device, thing, family-member and
 * mine lists, device detail, an earphone component list, location history and a shared error page.
 * setSheetContent is the central router: it builds the view for a tab on first use, checks account
 * and network state, and either shows the error page or asks bottomSheetManager to push, pop or
 * replace content, recording the result in currentTabType. Marker taps, list item clicks,
 * bottom-nav selections, sheet back events and notification arguments all go through it, or
 * through overloadView for a two-level stack. The required call order is onCreate (arguments,
 * launchers, account listener), then onInflateView (mapView, bottomSheetManager), then
 * onViewCreated (first tab, then notification handling, then initControllers).
 */
package com.xiaomi.finddevice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bottomsheet.BottomNavItem;
import bottomsheet.BottomNavigationBean;
import bottomsheet.BottomSheetConfig;
import bottomsheet.BottomSheetModalUIHelper;
import bottomsheet.CustomBottomSheetAdapter;

import com.baidu.mapapi.model.LatLng;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.device.SelfDeviceLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.offlinelocation.OfflineLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.BusinessOpenOrCloseOperation;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.protocol.ShareMemberManager;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetBehavior;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetModal;
import com.xiaomi.finddevice.ui.devicelist.BaseDeviceListView;
import com.xiaomi.finddevice.ui.devicelist.DeviceListCallbacks;
import com.xiaomi.finddevice.ui.devicelist.FindDeviceDetailView;
import com.xiaomi.finddevice.ui.devicelist.FindDeviceListView;
import com.xiaomi.finddevice.ui.devicelist.FindEarPhoneSecondListView;
import com.xiaomi.finddevice.ui.devicelist.FindThingListView;
import com.xiaomi.finddevice.ui.devicelist.IphoneConnectHelpView;
import com.xiaomi.finddevice.ui.devicelist.TrackingDetailView;
import com.xiaomi.finddevice.ui.historylocation.HistoryLocationListView;
import com.xiaomi.finddevice.ui.v2map.MarkerSelectionHandler;
import com.xiaomi.finddevice.ui.v2map.V2MapView;
import com.xiaomi.finddevice.v2.ui.CommonErrorView;

import app.device.common.AccountHelper;
import app.device.common.AddressUtil;
import app.device.common.PermissionUtil;

import findphone.FindPhoneQueryListener;
import findphone.FindPhoneStatusQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import app.map2.OnDeviceChangeListener;

import app.proxy.Logger;

import app.map.marker2.DeviceMarkerUtils;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.Fragment;
import miuix.navigator.bottomnavigation.BottomNavigationView;

import network.NetworkUtils;

import shadow.ShadowUtils;

import app.stat.StatTracker;

import app.bluetooth.AppPrefs;
import app.bluetooth.DeviceNameUtils;

/**
 * Registered as the single AccountHelper listener in onCreate and unregistered in onDestroy, so
 * login changes arrive through onLoginStateChanged only while the fragment exists.
 */
public class FindMainFragment extends Fragment implements AccountHelper.AccountListener {
    public static final String TAG = "FindMainFragment";
    /**
     * Cap for the open-find guide dialog: it is offered only while the stored answer count is
     * below this value. Each button press stores count + 1, so with a stored 2 the dialog still
     * shows once, and after that press stores 3 it stops.
     */
    public static final int MAX_COUNT = 3;
    /**
     * Argument key for the boolean read into mainActivityStart in onCreate; the guide dialog is
     * offered only when it is true.
     */
    public static final String ARG_IS_MAIN_ACTIVITY_START = "is_main_activity_start";
    /**
     * Saved-state key under which guideDialogShown survives recreation, so a dialog already shown
     * in this task is not shown again after rotation.
     */
    public static final String KEY_IS_SHOWED_GUIDE_DIALOG = "is_showed_guide_dialog";
    /**
     * Each tab type string is used both as the value of currentTabType and as the tag of the
     * BottomSheetConfig pushed into bottomSheetManager, so the switch statements in
     * setSheetContent, showCommonError and onBottomSheetBack all key on these same values.
     */
    public static final String TAB_TYPE_COMMON_ERROR = "TAB_TYPE_COMMON_ERROR";
    public static final String TAB_TYPE_THING_LIST = "TAB_TYPE_THING_LIST";
    public static final String TAB_TYPE_DEVICE_LIST = "TAB_TYPE_DEVICE_LIST";
    public static final String TAB_TYPE_DEVICE_SECOND_LIST = "TAB_TYPE_DEVICE_SECOND_LIST";
    public static final String TAB_TYPE_MINE = "TAB_TYPE_MINE";
    public static final String TAB_TYPE_MEMBER_LIST = "TAB_TYPE_MEMBER_LIST";
    public static final String TAB_TYPE_DEVICE_DETAIL = "TAB_TYPE_DEVICE_DETAIL";
    public static final String TAB_TYPE_MEMBER_DETAIL = "TAB_TYPE_MEMBER_DETAIL";
    public static final String TAB_TYPE_HISTORY_LOCATION = "TAB_TYPE_HISTORY_LOCATION";
    /**
     * Sheet actions understood by dispatchSheetAction: ACTION_START pushes a new level,
     * ACTION_EXIT pops the current level, and ACTION_REPLACE swaps the top-level tab; any other
     * value makes dispatch return false.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_EXIT = 1;
    public static final int ACTION_REPLACE = 2;
    // 是否是 MainActivity 直接启动
    public boolean mainActivityStart;
    // 控制只曝光一次
    public boolean memberExposed;
    /**
     * Together with memberExposed, limits each tab exposure event to one report per resume;
     * onResume clears both and then re-reports for the tab that is currently visible.
     */
    public boolean mineExposed;

    /**
     * 当前tab状态
     */
    public String currentTabType = "";
    /**
     * 进入详情或二级列表前的tab
     */
    public String fromTabType = null;

    public AlertDialog guideDialog;
    /**
     * Set when the guide dialog is first shown and restored from saved state in onCreate, so
     * showGuideDialog skips it for the rest of this fragment's life.
     */
    public boolean guideDialogShown;
    /**
     * Built lazily by showLoginDialog the first time the error page's login button is pressed,
     * then reused; onAccountLoginResult dismisses or reshows it depending on whether an account
     * was actually added.
     */
    public AlertDialog loginDialog;
    public FindThingListView thingListView;
    public FindDeviceListView deviceListView;
    public FindDeviceDetailView deviceDetailView;
    public FindEarPhoneSecondListView earPhoneSecondListView;
    public HistoryLocationListView historyLocationListView;
    public OpenOrCloseOperationHelper openCloseHelper;
    public V2MapView mapView;
    public BottomSheetModalUIHelper bottomSheetManager;
    public FindFamilyMemberView familyMemberView;
    public FindMineView mineView;
    public ActivityResultLauncher<Intent> accountLoginLauncher;
    /**
     * Holds the last bottom offset passed to the map in onBottomSheetOffset, so an unchanged
     * offset is not sent to the map again.
     */
    public int mapType;
    public CommonErrorView commonErrorView;
    public View modalShadow;
    public FindFamilyMemberDetailView familyMemberDetailView;
    /**
     * Refreshed in onCreate, on login and after a successful login result; buildFamilyFilters
     * reads it, and while it is null no nav items are filtered.
     */
    public Account xiaomiAccount;
    /**
     * 是否正在显示错误页
     */
    public boolean pendingError = false;
    /**
     * Error code of the page last shown by showCommonError: 1 is used for the no-network cases and
     * 2 for the no-account cases; -1 means no error has been shown yet. setSheetContent keeps the
     * error page up while this is 1 and the network is still down.
     */
    public int errorType = -1;
    /**
     * 检查离线查找模式, 用来辅助判断是否需要弹窗引导用户开启
     */
    public FindPhoneStatusQuery offlineFindMission;
    /**
     * 监听deviceList变化
     */
    private final OnDeviceChangeListener deviceListListener = new OnDeviceChangeListener() {

        // Keeps only devices whose page marker is "Device" for the device layer; things are routed
        // to the family-devices layer by isThingPage instead.
        private static boolean isDeviceOnPage(final FDevice device) {
            return Objects.equals(device.getShowInPage(), "Device");
        }

        // Receives the full device list from the device list view. The first non-empty list from
        // any of the three list views flips the shared firstLoad flag and starts a single
        // offline-location update; the map gets the filtered list, and devices keeps the
        // unfiltered copy for the empty-list checks in setSheetContent.
        @Override
        public void onDeviceChanged(final List<FDevice> deviceList) {
            if (deviceList != null && !deviceList.isEmpty() && firstLoad) {
                firstLoad = false;
                OfflineLocationBusiness.getInstance().updateDeviceOfflineLocation();
            }
            // A null list is treated as empty, so the map and the shared list are cleared.
            mapView.updateDevices(deviceList == null ? new ArrayList<>() : deviceList.stream().filter((device) ->
                    isDeviceOnPage(device)).collect(Collectors.toList())); // 地图更新
            // The list is cleared and refilled in place rather than replaced, so an empty callback
            // leaves devices non-null and empty, which is the state setSheetContent tests for.
            if (devices == null) {
                devices = new ArrayList<>();
            }
            devices.clear();
            if (deviceList != null) {
                devices.addAll(deviceList);
            }
            // The error decision uses the business-layer list rather than the list passed in, and
            // fires only while the device tab is showing and no error page is already up, so
            // repeated empty callbacks do not stack error pages.
            if (DeviceListBusiness.getInstance().getDeviceList().isEmpty()
                    && currentTabType.equals(TAB_TYPE_DEVICE_LIST) && !NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
                if (!pendingError) {
                    showCommonError(1);
                }
            }
        }
    };
    /**
     * devices, thingDevices and memberShareInfos stay null until their first change callback;
     * setSheetContent treats null as "not loaded yet" and only forces the error page once a list
     * is known to be empty.
     */
    public List<FDevice> devices = null;
    public List<FDevice> thingDevices = null;
    public List<ShareInfo> memberShareInfos = null;
    /**
     * 跳转离线查找页面使用该启动器
     */
    public final ActivityResultLauncher<Intent> intentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onOpenPhoneResult);
    /**
     * Shared by the device, thing and second-list change callbacks so that only the first
     * non-empty list among them triggers the offline-location update.
     */
    public boolean firstLoad = true;
    /**
     * The pending listener that waits for the device named by a notification; kept in a field so a
     * later call, onDestroyView or the listener itself can remove it.
     */
    public DeviceListBusiness.DeviceListUpdateListener deviceListUpdateListener;


    /**
     * Convenience factory with no notification intent, so no device is selected on start.
     */
    public static FindMainFragment newInstance(final boolean mainStart) {
        return newInstance(mainStart, null);
    }

    /**
     * Copies notification identifiers into the fragment arguments only when the intent source is a
     * known one and it names a device: a mac, an eid, or an fid together with a component id. For
     * example an fid without a component id is dropped and the fragment opens normally.
     */
    public static FindMainFragment newInstance(final boolean mainStart, final Intent intent) {

        FindMainFragment fragment = new FindMainFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_MAIN_ACTIVITY_START, mainStart);
        if (intent != null) {
            final String intentSource = intent.getStringExtra("intent_source");
            final String mac = intent.getStringExtra("mac");
            final String fid = intent.getStringExtra("key_lost_notify_fid");
            final String eid = intent.getStringExtra("key_notify_eid");
            final String componentId = intent.getStringExtra("key_lost_notify_component_id");

            // A missing or unknown intent_source skips all forwarding, so the intent's extras are
            // left untouched.
            boolean allowStart = intentSource != null && StatTracker.isKnownSource(intentSource);
            if (allowStart) {
                if (!TextUtils.isEmpty(mac)
                        || !TextUtils.isEmpty(eid)
                        || (!TextUtils.isEmpty(fid) && !TextUtils.isEmpty(componentId))) {
                    // 参数转存到 arguments 后从 intent 中移除
                    intent.removeExtra("key_notify_eid");
                    intent.removeExtra("key_lost_notify_fid");
                    intent.removeExtra("key_lost_notify_component_id");
                    intent.removeExtra("mac");

                    bundle.putString("key_lost_notify_fid", fid);
                    bundle.putString("key_notify_eid", eid);
                    bundle.putString("key_lost_notify_component_id", componentId);
                    bundle.putString("mac", mac);
                    bundle.putString("intent_source", intentSource);
                    Logger.i("intentSource :" + intentSource + ",fid " + fid + ",componentId:" + componentId);
                }
            }
        }
        fragment.setArguments(bundle);
        Logger.i(fragment.getArguments());
        return fragment;
    }

    public static void onCancelLoginDialog(final DialogInterface dialogInterface, final int which) {

    }

    /**
     * Devices marked "Thing" are shown on the thing list and the family-devices map layer;
     * onThingListChanged uses this filter.
     */
    public static boolean isThingPage(final FDevice device) {
        return Objects.equals(device.getShowInPage(), "Thing");
    }

    /**
     * 初始化控制器和各类监听
     */
    private void initControllers() {
        // Must run after onInflateView and after the first setSheetContent call in onViewCreated,
        // because it uses mapView, bottomSheetManager and deviceListView, the last of which that
        // first call creates.
        openCloseHelper = new OpenOrCloseOperationHelper(requireActivity(), new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
        });
        offlineFindMission = new FindPhoneStatusQuery();
        offlineFindMission.setListener(new FindPhoneQueryListener() {
            @Override
            public void onQueryComplete() {
                checkOfflineFindStatus();
            }
        });
        // Every map marker tap and map control is routed here, turning map selection into sheet
        // navigation.
        mapView.setMapViewListener(new MarkerSelectionHandler() {
            @Override
            public void onLocationUpdated(final LocationResult locationResult) {
                SelfDeviceLocationBusiness.getInstance().reportLocation(locationResult);
            }

            @Override
            public void onTagMarkersSelected(final boolean isSingle, final List<DeviceWithComponent> devices1) {
                boolean isShowSameAddressDevice = false;
                List<FDevice> showSameAddressDevices = devices1.stream().map(DeviceWithComponent::getDevice).toList();
                if (showSameAddressDevices.size() > 1) {
                    thingListView.showSameAddressDevices(devices1);
                    isShowSameAddressDevice = true;
                }

                DeviceWithComponent devicesFirst = devices1.get(0);
                Logger.i(TAG, "marker clicked, status is " + isSingle + " id: " + devicesFirst.getDevice().getFid());
                if (isSingle) {
                    if (deviceDetailView == null) {
                        initDeviceDetailView();
                    }
                    deviceDetailView.updateDeviceInfo(devicesFirst);
                    // fromTabType is recorded only when leaving a non-detail tab, so tapping a
                    // second marker while detail is open keeps the original return target instead
                    // of pointing it at detail itself.
                    if (!currentTabType.equals(TAB_TYPE_DEVICE_DETAIL)) {
                        fromTabType = currentTabType;
                        setSheetContent(ACTION_START, TAB_TYPE_DEVICE_DETAIL);
                    }
                } else if (isShowSameAddressDevice) {
                    setSheetContent(ACTION_START, TAB_TYPE_THING_LIST);
                } else {
                    setSheetContent(ACTION_EXIT, TAB_TYPE_THING_LIST);
                }
            }

            @Override
            public void onDeviceMarkersSelected(final boolean isSingle, final List<DeviceWithComponent> devices1) {
                boolean isShowSameAddressDevice = false;
                List<FDevice> showSameAddressDevices = devices1.stream().map(DeviceWithComponent::getDevice).collect(Collectors.toList());
                if (showSameAddressDevices.size() > 1) {
                    deviceListView.showSameAddressDevices(devices1);
                    isShowSameAddressDevice = true;
                }

                DeviceWithComponent devicesFirst = devices1.get(0);
                Logger.i(TAG, "marker clicked, status is " + isSingle + " id: " + devicesFirst.getDevice().getFid());
                if (isSingle) {
                    if (deviceDetailView == null) {
                        initDeviceDetailView();
                    }
                    deviceDetailView.updateDeviceInfo(devicesFirst);
                    if (!currentTabType.equals(TAB_TYPE_DEVICE_DETAIL)) {
                        fromTabType = currentTabType;
                        boolean modelSuccess;
                        modelSuccess = setSheetContent(ACTION_START, TAB_TYPE_DEVICE_DETAIL);
                        if (modelSuccess) {
                            Logger.d(TAG, "onDeviceMarkerClick fromTabType success:" + fromTabType);
                        }
                    }
                } else {//切换回列表
                    // Both list views are created before exiting because exitDeviceDetail may pop
                    // to either the second list or the device list.
                    if (earPhoneSecondListView == null) {
                        initEarPhoneSecondListView();
                    }
                    if (deviceListView == null) {
                        initDeviceListView();
                    }
                    if (deviceDetailView != null) {
                        deviceDetailView.disconnectBleChannelIfNotInNoise();
                        deviceDetailView.stopNoise(true);
                    }
                    exitDeviceDetail(isShowSameAddressDevice);
                }
            }

            @Override
            public void onFamilyMarkersSelected(final boolean isSingle, final List<ShareInfo> list) {
                Logger.i(TAG, "member marker clicked, status is " + isSingle);
                if (list.size() > 1) {
                    familyMemberView.showShareInfos(list);
                }

                ShareInfo info = list.get(0);
                if (isSingle) {
                    // setSheetContent creates familyMemberDetailView on first use before any
                    // account or network check, so it exists for the next line even when the error
                    // page was shown instead.
                    setSheetContent(ACTION_START, TAB_TYPE_MEMBER_DETAIL);
                    familyMemberDetailView.setFamilyInfo(info);
                } else {
                    setSheetContent(ACTION_EXIT, TAB_TYPE_MEMBER_LIST);
                }
            }

            @Override
            public void showMapTab() {
                thingListView.resetSheet();
            }

            @Override
            public void showDeviceTab() {
                if (deviceListView != null) {
                    deviceListView.resetSheet();
                }
            }

            @Override
            public void showFamilyTab() {
                familyMemberView.showSecondPage();
            }

            @Override
            public void applyMapType(final int type) {
                final boolean selectNormalMap = type == 1;//普通地图：true 卫星地图：false
                CustomBottomSheetModal layersDialog = new CustomBottomSheetModal(getActivity());
                @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.map_choose, null);
                ImageView normalMapImg = view.findViewById(R.id.normal_map);
                ImageView satelliteMapImg = view.findViewById(R.id.satellite_map);
                TextView normalMapText = view.findViewById(R.id.normal_text);
                TextView satelliteMapText = view.findViewById(R.id.satellite_text);

                if (selectNormalMap) {
                    normalMapImg.setSelected(true);
                    normalMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_prue));
                    satelliteMapImg.setSelected(false);
                    satelliteMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_secondary_content_DayNight));
                } else {
                    normalMapImg.setSelected(false);
                    normalMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_secondary_content_DayNight));
                    satelliteMapImg.setSelected(true);
                    satelliteMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_prue));
                }

                normalMapImg.setOnClickListener(view1 -> {
                    view1.setSelected(true);
                    normalMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_prue));
                    satelliteMapImg.setSelected(false);
                    satelliteMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_secondary_content_DayNight));
                    mapView.switchToNormalLayer();

                    bottomSheetManager.notifyMapChanged();
                    Map<String, Object> param = new HashMap<>();
                    param.put("click_element", "normal_map");
                    StatTracker.getInstance().recordClick("click_layers_dialog", param);
                });

                satelliteMapImg.setOnClickListener(view12 -> {
                    view12.setSelected(true);
                    normalMapImg.setSelected(false);
                    normalMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_secondary_content_DayNight));
                    satelliteMapText.setTextColor(getContext().getResources().getColor(R.color.text_color_black_prue));

                    mapView.switchToSatelliteLayer();

                    bottomSheetManager.notifyMapChanged();
                    Map<String, Object> param = new HashMap<>();
                    param.put("click_element", "satellite_map");
                    StatTracker.getInstance().recordClick("click_layers_dialog", param);
                });

                view.findViewById(R.id.close_button).setOnClickListener((v) -> {
                    layersDialog.dismiss();

                    Map<String, Object> param = new HashMap<>();
                    param.put("click_element", "close_btn");
                    StatTracker.getInstance().recordClick("click_layers_dialog", param);
                });

                layersDialog.setContentView(view);
                layersDialog.getTitleView().setVisibility(View.GONE);
                layersDialog.setTouchOutsideHidden(false);
                layersDialog.getModalBackground().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layersDialog.dismiss();
                    }
                });
                // The picker sheet sizes to its content, opens half expanded, skips the collapsed
                // state and cannot be dragged, so it is closed only by the close button or a tap
                // on the modal background.
                final CustomBottomSheetBehavior<FrameLayout> behavior = layersDialog.obtainBehavior();
                behavior.setFitToContents(true);
                behavior.setHideable(true);
                behavior.setSkipCollapsed(true);
                behavior.setDraggable(false);
                behavior.setState(CustomBottomSheetBehavior.STATE_HALF_EXPANDED);
                CustomBottomSheetAdapter.setupBottomSheet(requireContext(), layersDialog, null, false, false, true);

                layersDialog.show(); // 显示dialog
            }
        });

        // Back presses, stack offset changes and sheet height changes from bottomSheetManager are
        // handled by onBottomSheetBack, onBottomSheetOffset and updateDeviceListHeights
        // respectively.
        bottomSheetManager.setExitListener(this::onBottomSheetBack);
        bottomSheetManager.setStackListener(this::onBottomSheetOffset);
        bottomSheetManager.addStateListener(this::updateDeviceListHeights);
        // The device list asks for a height refresh on its own, for example when it switches
        // between following the full sheet height and the visible height.
        deviceListView.setForceRefreshHeightListener(this::updateDeviceListHeight);
    }

    /**
     * Returns true only when the requested content reached the sheet. It first creates the tab's
     * view if needed, then runs the error checks in order: no account and no network gives error
     * 1, no account gives error 2, a loaded but empty list with no network gives error 1, and an
     * earlier error 1 with the network still down keeps error 1. For example, pressing the family
     * tab offline with an empty member list stores TAB_TYPE_MEMBER_LIST, shows the error page
     * titled for the family tab and returns false.
     */
    public boolean setSheetContent(int action, final String newTabType) {
        boolean success = true;
        Logger.d(TAG, "setSheetContent action: " + action + " tabType: " + newTabType);
        // Views are created before the checks so callers can use the tab's view right after this
        // call even when it returned false.
        switch (newTabType) {
            case TAB_TYPE_MEMBER_LIST: {
                if (familyMemberView == null) {
                    initFamilyMemberView();
                }
                break;
            }
            case TAB_TYPE_MEMBER_DETAIL: {
                if (familyMemberDetailView == null) {
                    initMemberDetailView();
                }
                break;
            }
            case TAB_TYPE_THING_LIST: {
                if (thingListView == null) {
                    initThingListView();
                }
                break;
            }
            case TAB_TYPE_DEVICE_LIST: {
                if (deviceListView == null) {
                    initDeviceListView();
                }
                break;
            }
            case TAB_TYPE_DEVICE_SECOND_LIST: {
                if (earPhoneSecondListView == null) {
                    initEarPhoneSecondListView();
                }
                break;
            }
            case TAB_TYPE_HISTORY_LOCATION: {
                if (historyLocationListView == null) {
                    initHistoryLocationView();
                }
                break;
            }
            case TAB_TYPE_DEVICE_DETAIL: {
                if (deviceDetailView == null) {
                    initDeviceDetailView();
                }
                break;
            }
            case TAB_TYPE_MINE: {
                if (mineView == null) {
                    initMineView();
                }
                break;
            }
        }
        if ((!AccountHelper.hasAccount(Application.getCurrent()) && !NetworkUtils.isNetworkAvailable(Application.getCurrent()))) {
            // currentTabType is set on every error path because showCommonError picks its title
            // and nav item from it, and the error page's refresh button replays it with
            // ACTION_REPLACE.
            currentTabType = newTabType;
            showCommonError(1);
            return false;
        }
        if (!AccountHelper.hasAccount(Application.getCurrent())) {
            currentTabType = newTabType;
            showCommonError(2);
            return false;
        }
        if (TAB_TYPE_MEMBER_LIST.equals(newTabType)) {
            if (memberShareInfos != null && memberShareInfos.isEmpty()) {
                //列表为空且网络错误
                if (!NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
                    currentTabType = newTabType;
                    showCommonError(1);
                    return false;
                }
            }
        }
        if (TAB_TYPE_THING_LIST.equals(newTabType)) {
            // For the thing and device tabs the error shows only when both cached lists are loaded
            // and empty; if either is still null or has entries, the tab opens normally.
            if (thingDevices != null && thingDevices.isEmpty() && devices != null && devices.isEmpty()) {
                //设备为空且网络错误
                if (!NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
                    currentTabType = newTabType;
                    showCommonError(1);
                    return false;
                }
            }
        }
        if (TAB_TYPE_DEVICE_LIST.equals(newTabType)) {
            if (thingDevices != null && thingDevices.isEmpty() && devices != null && devices.isEmpty()) {
                //设备为空且网络错误
                if (!NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
                    currentTabType = newTabType;
                    showCommonError(1);
                    return false;
                }
            }
        }

        // Keeps the network error page up on any tab switch until connectivity returns, even for
        // tabs whose lists have content.
        if (!NetworkUtils.isNetworkAvailable(Application.getCurrent()) && pendingError && errorType == 1) {
            currentTabType = newTabType;
            showCommonError(1);
            return false;
        }
        // Cleared only once every check has passed, so change callbacks can show the error page
        // again later.
        pendingError = false;
        // Top-level tabs carry a bottom-navigation bean with the item to select; detail,
        // second-list and history levels are pushed without one. Any tab string not listed here
        // falls to the default with success still true.
        switch (newTabType) {
            case TAB_TYPE_MEMBER_LIST: {
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(familyMemberView, TAB_TYPE_MEMBER_LIST)
                        .setBottomNavigationBean(new BottomNavigationBean(R.id.family_page,
                                createNavItemListener(), buildFamilyFilters()))
                        .build());
                break;
            }
            case TAB_TYPE_MEMBER_DETAIL: {
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(familyMemberDetailView, TAB_TYPE_MEMBER_DETAIL)
                        .build());
                break;
            }
            case TAB_TYPE_THING_LIST:
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(thingListView, TAB_TYPE_THING_LIST)
                        .setBottomNavigationBean(new BottomNavigationBean(R.id.thing_list,
                                createNavItemListener(), buildFamilyFilters())).build());
                break;
            case TAB_TYPE_DEVICE_LIST:
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(deviceListView, TAB_TYPE_DEVICE_LIST)
                        .setBottomNavigationBean(new BottomNavigationBean(R.id.device_list,
                                createNavItemListener(), buildFamilyFilters()))
                        .build());

                break;
            case TAB_TYPE_DEVICE_SECOND_LIST:
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(earPhoneSecondListView, TAB_TYPE_DEVICE_SECOND_LIST).build());
                break;
            case TAB_TYPE_MINE: {
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(mineView, TAB_TYPE_MINE)
                        .setBottomNavigationBean(new BottomNavigationBean(R.id.mine_page,
                                createNavItemListener(), buildFamilyFilters()))
                        .build());
                break;
            }
            case TAB_TYPE_HISTORY_LOCATION: {
                // As the history sheet collapses, the slide ratio is forwarded to fade its
                // content.
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(historyLocationListView, TAB_TYPE_HISTORY_LOCATION)
                        .setOnStateCollapsingListener(new BottomSheetConfig.OnStateCollapsingListener() {
                            @Override
                            public void onSlide(float ratio) {
                                historyLocationListView.setContentAlpha(ratio);
                            }
                        })
                        .build());

                break;
            }
            case TAB_TYPE_DEVICE_DETAIL: {
                // As the detail sheet collapses, the slide ratio drives the header alpha.
                success = dispatchSheetAction(action, new BottomSheetConfig.Builder(deviceDetailView, TAB_TYPE_DEVICE_DETAIL)
                        .setOnStateCollapsingListener(new BottomSheetConfig.OnStateCollapsingListener() {
                            @Override
                            public void onSlide(float ratio) {
                                deviceDetailView.setHeaderAlpha(ratio);
                            }
                        })
                        .build());
                break;
            }
            default:
                break;
        }
        // A failed dispatch leaves currentTabType on the previous tab, so back handling and the
        // error title still match what is on screen.
        if (success) {
            currentTabType = newTabType;
        }
        return success;
    }

    /**
     * 显示页面错误提示
     *
     * @param errorType 错误类型
     */
    public void showCommonError(final int errorType) {
        pendingError = true;
        this.errorType = errorType;
        if (commonErrorView == null) {
            commonErrorView = (CommonErrorView) LayoutInflater.from(getContext())
                    .inflate(R.layout.common_error_layout, null);
            commonErrorView.initViews();
            commonErrorView.setEventListener(new CommonErrorView.ErrorEventListener() {
                @Override
                public void onRefresh() {
                    if (deviceListView != null) {
                        DeviceListBusiness.getInstance().updateListIfInFront();
                    }
                    if (familyMemberView != null) {
                        SharedMemberBusiness.getInstance().updateMemberList();
                    }
                    setSheetContent(ACTION_REPLACE, currentTabType);
                }

                @Override
                public void onLogin() {
                    reportDeviceLogin();
                    if (loginDialog == null) {
                        showLoginDialog();
                    }
                    loginDialog.show();
                }
            });
        }
        // The title and selected nav item follow currentTabType, so callers must set it before
        // calling. Device, second-list and detail tabs, and any other value such as history
        // location, keep the device_list item.
        commonErrorView.setErrorType(errorType);
        // Device and detail tabs keep the device_list nav item selected. The thing tab selects
        // the thing_list nav item.
        int menuId = R.id.device_list;
        switch (currentTabType) {
            case TAB_TYPE_DEVICE_SECOND_LIST:
            case TAB_TYPE_DEVICE_LIST:
            case TAB_TYPE_DEVICE_DETAIL:
                commonErrorView.setTitle(getString(R.string.first_page));
                break;
            case TAB_TYPE_THING_LIST:
                menuId = R.id.thing_list;
                commonErrorView.setTitle(getString(R.string.items_page));
                break;
            case TAB_TYPE_MEMBER_DETAIL:
            case TAB_TYPE_MEMBER_LIST:
                menuId = R.id.family_page;
                commonErrorView.setTitle(getString(R.string.second_page));
                break;
            case TAB_TYPE_MINE:
                menuId = R.id.mine_page;
                commonErrorView.setTitle(getString(R.string.third_page));
                break;
        }
        bottomSheetManager.switchTab(new BottomSheetConfig.Builder(commonErrorView, TAB_TYPE_COMMON_ERROR)
                .setBottomNavigationBean(new BottomNavigationBean(menuId,
                        createNavItemListener(), buildFamilyFilters()))
                .build());

    }

    /**
     * 首次进入时，若查找未开启则弹出开启引导对话框
     */
    public final void showGuideDialog(final boolean findStatusOpen) {

        Application applicationForCurrentApp = (Application) requireContext().getApplicationContext();
        if (applicationForCurrentApp.getEnabled()) {
            Logger.w(TAG, "not first time show guide dialog");
            return;
        }
        Logger.w(TAG, "first time show guide dialog");
        // The flag is set before the findStatusOpen check, so even a call that finds find already
        // open stops all later calls at the first check.
        applicationForCurrentApp.setEnabled(Boolean.TRUE);
        if (findStatusOpen) {
            Logger.w(TAG, "find status is open, not show second guide dialog");
            return;
        }
        int openCount = AppPrefs.getGuideUserOpenFind(this.getContext());
        if (!mainActivityStart || guideDialogShown) {
            Logger.w(TAG, "welcome page had show, not show guide dialog");
            return;
        }
        if (openCount < MAX_COUNT) {
            if (guideDialog != null && guideDialog.isShowing()) {
                Logger.w(TAG, "guide dialog is showing, not show second guide dialog");
                return;
            }
            // The dialog cannot be cancelled by back or outside tap, so each showing ends with one
            // of the two buttons, and both increment the stored count.
            guideDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.find_second_guide_open_dialog_title)
                    .setMessage(R.string.find_second_guide_open_dialog_message)
                    .setPositiveButton(R.string.find_second_guide_open_dialog_button_cancel_open,
                            (dialog, which) -> onGuideOpenClick(openCount, dialog, which))
                    .setNegativeButton(R.string.find_second_guide_open_dialog_button_cancel,
                            (dialog, which) -> onGuideCancelClick(openCount, dialog, which))
                    .setCancelable(false)
                    .create();

            guideDialog.show();
            guideDialogShown = true;
            StatTracker.getInstance().trackExpose("expose_open_find_guide_dialog", null);
        }
    }

    /**
     * Records the click, stores the incremented answer count so the cap in showGuideDialog
     * advances, then asks openCloseHelper to open phone find.
     */
    public final void onGuideOpenClick(final int openCount, final DialogInterface dialog, final int which) {
        Map<String, Object> params = new HashMap<>();
        params.put("click_element", getString(R.string.find_second_guide_open_dialog_button_cancel_open));
        StatTracker.getInstance().trackClick("click_open_find_guide_dialog", params);
        AppPrefs.setGuideUserOpenFind(requireContext(), openCount + 1);
        OpenOrCloseOperationHelper helper = this.openCloseHelper;
        helper.openPhoneFind(helper, false);
    }

    /**
     * Only records the click and increments the stored count; nothing is opened.
     */
    public final void onGuideCancelClick(final int openCount, final DialogInterface dialog, final int which) {
        Map<String, Object> params = new HashMap<>();
        params.put("click_element", getString(R.string.find_second_guide_open_dialog_button_cancel));
        StatTracker.getInstance().trackClick("click_open_find_guide_dialog", params);
        AppPrefs.setGuideUserOpenFind(requireContext(), openCount + 1);
    }

    /**
     * 从通知跳转过来的话，需要执行将设备设置为选中状态的操作。
     */
    public final void handleNotificationIntent() {
        if (deviceListUpdateListener != null) {
            // 移除监听
            DeviceListBusiness.getInstance().removeDeviceListUpdateListener(deviceListUpdateListener);
            deviceListUpdateListener = null;
        }
        if (getArguments() == null) {
            return;
        }
        String intentSource = getArguments().getString("intent_source", "");
        String fid = getArguments().getString("key_lost_notify_fid", "");
        String eid = getArguments().getString("key_notify_eid", "");
        // The component id defaults to "0", which exitDeviceDetail treats as the main component.
        String componentId = getArguments().getString("key_lost_notify_component_id", "0");
        String mac = getArguments().getString("mac", "");
        if (TextUtils.equals(intentSource, "source_channel_tracking") && !TextUtils.isEmpty(eid)) {
            forceShowTrackingDetail(eid, componentId);
        } else {
            deviceListUpdateListener = new DeviceListBusiness.DeviceListUpdateListener() {
                @Override
                public void onUpdate() {
                    Logger.i("startDetailByNotification fid：" + fid + "，componentId：" + componentId + "，mac：" + mac);
                    FDevice device1 = null;
                    if (!fid.isEmpty()) {
                        device1 = DeviceListBusiness.getInstance().getCurrentUserDeviceByFid(fid);
                    } else if (!mac.isEmpty()) {
                        device1 = DeviceListBusiness.getInstance().getCurrentUserDeviceByMac(mac);
                    }
                    Logger.i("startDetailByNotification device：" + device1);
                    if (device1 != null) {
                        DeviceListBusiness.getInstance().removeDeviceListUpdateListener(this);
                        FDevice device = device1;
                        // Posting onto the map view's queue defers the sheet changes until after
                        // the current update callback returns.
                        mapView.post(() -> showDeviceFromNotification(device, componentId));
                    }
                }

                @Override
                public void onError(final ErrorEvent event) {
                    Logger.i("startDetailByNotification error:" + event.msg);
                    DeviceListBusiness.getInstance().removeDeviceListUpdateListener(this);
                    deviceListUpdateListener = null;

                    Activity activity = getActivity();
                    if (activity != null) {
                        // Replacing the activity's intent with an empty one stops the same
                        // notification from being handled again by code that reads the activity
                        // intent.
                        activity.setIntent(new Intent());
                    }
                }

                // Opens the notified device the same way a list tap would: single-component
                // devices and AirPods go to detail; earphones that are not full version go to the
                // component list; full-version earphones go to the component list only when their
                // rules ask for it and to detail otherwise.
                private void showDeviceFromNotification(FDevice device, String componentId) {
                    Logger.i("startDetailByNotification mMapView post：" + device);
                    fromTabType = TAB_TYPE_DEVICE_LIST;
                    if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(device)) {
                        showDeviceDetail(device, componentId);
                    } else {
                        if (!DeviceExtensionsKt.isFullVersion(device)) {
                            List<DeviceWithComponent> split = DeviceExtensionsKt.splitByComponentByMiEarPhone(device);
                            showSecondList(split, device);
                        } else {
                            if (DeviceExtensionsKt.shouldShowComponentListByMiEarphone(device)) {
                                List<DeviceWithComponent> split = DeviceExtensionsKt.smartSplitByMiEarPhone(device);
                                showSecondList(split, device);
                            } else {
                                showDeviceDetail(device, componentId);
                            }
                        }
                    }
                    deviceListUpdateListener = null;
                    if (getActivity() != null) {
                        getActivity().setIntent(new Intent());
                    }
                    // Clearing the arguments prevents a recreated view from opening the same
                    // device again in onViewCreated.
                    clearNotificationArguments();
                }


                private void clearNotificationArguments() {
                    if (getArguments() != null) {
                        getArguments().remove("intent_source");
                        getArguments().remove("key_lost_notify_fid");
                        getArguments().remove("key_notify_eid");
                        getArguments().remove("key_lost_notify_component_id");
                        getArguments().remove("mac");
                    }
                }
            };

            DeviceListBusiness.getInstance().addDeviceListUpdateListener(deviceListUpdateListener);
        }

    }

    /**
     * Records a device click event with the display name and device type; called before or after
     * detail opens depending on the caller.
     */
    public final void reportDeviceClick(final FDevice device) {
        Map<String, Object> params = new HashMap<>();
        params.put("dev_model", DeviceNameUtils.getDeviceNameForDevice(device));
        params.put("dev_type", device.getDeviceType());
        StatTracker.getInstance().trackClick("click_device_item", params);
    }

    /**
     * Only a tag with a non-empty model id is checked against the things policy; every other
     * device, including a tag without accessory info, may enter detail.
     */
    public final boolean canEnterTagDetail(final DeviceWithComponent device) {
        if (DeviceExtensionsKt.isTAG(device)) {//不是tag就不管
            AccessoryDeviceInfo iotInfo = device.getDevice().getAccessoryDeviceInfo();
            if (iotInfo != null) {
                String intentModel = iotInfo.getDidModel();
                if (!TextUtils.isEmpty(intentModel)) {
                    boolean canEnterTagDetailPage = ThingsPolicyBusiness.getInstance().getSupportIntoDetailPage(getContext(), intentModel);
                    Logger.w(TAG, "canEnterTagDetailPage:" + canEnterTagDetailPage);
                    return canEnterTagDetailPage;
                }
            }
        }
        Logger.w(TAG, "device:" + device);
        return true;
    }

    public final void reportDeviceLogin() {
        StatTracker.getInstance().recordClick("click_device_login", null);
    }

    /**
     * Every navigation bean shares this listener, so all bottom-nav selections reach
     * onBottomNavItemSelected.
     */
    public final BottomNavigationBean.OnItemSelectListener createNavItemListener() {
        return this::onBottomNavItemSelected;
    }

    /**
     * 离线查找状态查询完成后，决定是否弹出引导对话框
     */
    public final void checkOfflineFindStatus() {
        if (!offlineFindMission.isRunning()) {
            boolean mIsFindStatusOpened = true;
            FindPhoneStatusQuery.FindPhoneQueryResult result = offlineFindMission.getResult();

            if (result instanceof FindPhoneStatusQuery.FindPhoneQueryStatus) {
                mIsFindStatusOpened = ((FindPhoneStatusQuery.FindPhoneQueryStatus) result).isStatusOpen();
            }
            showGuideDialog(mIsFindStatusOpened);
        }
    }

    /**
     * Chooses where detail returns to and returns whether the sheet changed. A missing detail view
     * counts as component "0", the main component. Non-tag, non-IoT devices return to the initial
     * sheet when the main component came from the second list or bySelect is true; otherwise the
     * return goes to the second list, the thing list or the device list, following fromTabType.
     */
    public final boolean exitDeviceDetail(boolean bySelect) {
        boolean success;
        String currentPageComponentId = null;
        DeviceWithComponent data = null;
        if (deviceDetailView != null) {
            data = deviceDetailView.getDeviceWithComponent();
            currentPageComponentId = data != null ? data.getComponentId() : null;
        } else {
            currentPageComponentId = "0";
        }
        Logger.d("PCF_ device detail back to list, componentId = " + currentPageComponentId + ", fromTabType: " + fromTabType + ", removeDevice: " + bySelect);

        boolean isMain = "0".equals(currentPageComponentId);
        boolean isSecondList = TAB_TYPE_DEVICE_SECOND_LIST.equals(fromTabType);
        boolean fromThingList = TAB_TYPE_THING_LIST.equals(fromTabType);
        boolean isTag = (data != null && DeviceExtensionsKt.isTAG(data));
        boolean isCloud = (data != null && DeviceExtensionsKt.isIotDevice(data));
        // Example: a main earphone component ("0") opened from the second list with bySelect false
        // goes straight to the initial sheet instead of back to its component list; component "1"
        // from the same list returns to the second list.
        if (!isTag && !isCloud && ((isMain && isSecondList) || bySelect)) {
            success = bottomSheetManager != null ? bottomSheetManager.exitToInitBottomSheet() : false;
            Logger.d("PCF_ device detail back to list exitToInitBottomSheet called, success: " + success);
        } else if (isSecondList) {
            success = setSheetContent(ACTION_EXIT, TAB_TYPE_DEVICE_SECOND_LIST);
        } else if (fromThingList) {
            success = setSheetContent(ACTION_EXIT, TAB_TYPE_THING_LIST);
        } else {
            success = setSheetContent(ACTION_EXIT, TAB_TYPE_DEVICE_LIST);
        }
        // Only on success is the return target cleared and the map switched back to the device
        // layer, or to the thing layer for tags and IoT devices; a failed exit keeps both for a
        // retry.
        if (success) {
            fromTabType = null;
            if (!isTag && !isCloud) {
                mapView.showDeviceLayer(false);
            } else {
                mapView.showThingLayer();
            }
        }
        return success;
    }

    /**
     * 强制显示设备详情
     */
    public void forceShowDetail(final DeviceWithComponent bindDevice) {
        Logger.i("forceShowDetailByNotification:" + bindDevice.getDevice().simpleString());
        if (deviceDetailView == null) {
            initDeviceDetailView();
        }
        if (deviceListView == null) {
            initDeviceListView();
        }
        if (thingListView == null) {
            initThingListView();
        }
        boolean isThingList = DeviceExtensionsKt.isThing(bindDevice);
        String showType = isThingList ? TAB_TYPE_THING_LIST : TAB_TYPE_DEVICE_LIST;
        BaseDeviceListView listView = isThingList ? thingListView : deviceListView;
        int menuId = isThingList ? R.id.thing_list : R.id.device_list;
        fromTabType = showType;
        List<BottomSheetConfig> items = new ArrayList<>(Arrays.asList(
                new BottomSheetConfig.Builder(listView, showType)
                        .setBottomNavigationBean(new BottomNavigationBean(menuId,
                                createNavItemListener(), buildFamilyFilters()))
                        .build(),
                new BottomSheetConfig.Builder(deviceDetailView, TAB_TYPE_DEVICE_DETAIL)
                        .build()
        ));
        bottomSheetManager.overloadView(items);
        deviceDetailView.updateDeviceInfo(bindDevice);
        if (mapView == null) {
            return;
        }
        if (isThingList) {
            mapView.showThingLayer();
        } else {
            mapView.showDeviceLayer(false);
        }
    }

    /**
     * Shows the device list with a tracking detail on top, without the account and network checks.
     * It relies on deviceListView having been created by the first setSheetContent call in
     * onViewCreated, which runs before notification handling.
     */
    public void forceShowTrackingDetail(String eid, String componentId) {
        Logger.i("forceShowDetailByNotification:" + eid);
        if (bottomSheetManager != null) {
            List<BottomSheetConfig> items = new ArrayList<>(Arrays.asList(new BottomSheetConfig.Builder(deviceListView, TAB_TYPE_DEVICE_LIST)
                            .setBottomNavigationBean(new BottomNavigationBean(R.id.device_list,
                                    createNavItemListener(), buildFamilyFilters()))
                            .build(),
                    new BottomSheetConfig.Builder(new TrackingDetailView(getContext(), eid, componentId, mapView), "TrackingDetailView")
                            .build()
            ));
            bottomSheetManager.overloadView(items);
        }
    }

    /**
     * Gives the nav items to mark for an international account: family_page and thing_list, each
     * created with false. Without a context or account, or for other accounts, the list is empty
     * and no item is marked.
     */
    public List<BottomNavItem> buildFamilyFilters() {
        List<BottomNavItem> navItems = new ArrayList<>();
        if (getContext() != null && xiaomiAccount != null) {
            if (AccountHelper.isInternationalAccount(getContext(), xiaomiAccount)) {
                BottomNavItem navItem1 = new BottomNavItem(R.id.family_page, false);
                BottomNavItem navItem2 = new BottomNavItem(R.id.thing_list, false);
                navItems.add(navItem1);
                navItems.add(navItem2);
            }
        }
        return navItems;
    }

    /**
     * Same stack as forceShowDetail, built for a bare device plus component id. It also sets
     * currentTabType to detail so back and error handling see the detail tab.
     */
    public final void showDeviceDetail(final FDevice finalDevice, String componentId) {
        if (deviceDetailView == null) {
            initDeviceDetailView();
        }
        if (deviceListView == null) {
            initDeviceListView();
        }
        if (thingListView == null) {
            initThingListView();
        }
        boolean isThingList = DeviceExtensionsKt.isThing(finalDevice);
        String showType = isThingList ? TAB_TYPE_THING_LIST : TAB_TYPE_DEVICE_LIST;
        BaseDeviceListView listView = isThingList ? thingListView : deviceListView;
        int menuId = isThingList ? R.id.thing_list : R.id.device_list;
        fromTabType = showType;
        List<BottomSheetConfig> items = new ArrayList<>(Arrays.asList(
                new BottomSheetConfig.Builder(listView, showType)
                        .setBottomNavigationBean(new BottomNavigationBean(menuId,
                                createNavItemListener(), buildFamilyFilters()))
                        .build(),
                new BottomSheetConfig.Builder(deviceDetailView, TAB_TYPE_DEVICE_DETAIL)
                        .build()
        ));
        bottomSheetManager.overloadView(items);
        deviceDetailView.updateDeviceInfo(new DeviceWithComponent(componentId, finalDevice));
        currentTabType = TAB_TYPE_DEVICE_DETAIL;
        onDeviceSelected(finalDevice);
        if (mapView == null) {
            return;
        }
        if (isThingList) {
            mapView.showThingLayer();
        } else {
            mapView.showDeviceLayer(false);
        }
    }

    /**
     * Stacks the parent list under the earphone component list; tags use the thing list and other
     * devices the device list. currentTabType is set so back from the component list goes through
     * backToMainList.
     */
    public final void showSecondList(final List<DeviceWithComponent> split, final FDevice finalDevice) {
        if (earPhoneSecondListView == null) {
            initEarPhoneSecondListView();
        }
        if (deviceListView == null) {
            initDeviceListView();
        }
        if (thingListView == null) {
            initThingListView();
        }

        boolean isTag = DeviceExtensionsKt.isTAG(finalDevice);
        String showType = isTag ? TAB_TYPE_THING_LIST : TAB_TYPE_DEVICE_LIST;
        BaseDeviceListView listView = isTag ? thingListView : deviceListView;
        int menuId = isTag ? R.id.thing_list : R.id.device_list;
        fromTabType = showType;
        List<BottomSheetConfig> items = new ArrayList<>(Arrays.asList(
                new BottomSheetConfig.Builder(listView, showType)
                        .setBottomNavigationBean(new BottomNavigationBean(menuId,
                                createNavItemListener(), buildFamilyFilters()))
                        .build(),
                new BottomSheetConfig.Builder(earPhoneSecondListView, TAB_TYPE_DEVICE_SECOND_LIST)
                        .build()
        ));
        bottomSheetManager.overloadView(items);
        earPhoneSecondListView.displayComponentDevices(split, finalDevice);
        currentTabType = TAB_TYPE_DEVICE_SECOND_LIST;
    }

    /**
     * Pushes the detail tab and fills it only if the push succeeded; setSheetContent creates
     * deviceDetailView when needed, so it exists here. On failure the error page is already
     * showing and detail is left unchanged.
     */
    public final boolean openDeviceDetail(final DeviceWithComponent device) {
        boolean success = setSheetContent(ACTION_START, TAB_TYPE_DEVICE_DETAIL);
        if (success) {
            deviceDetailView.updateDeviceInfo(device);
            onDeviceSelected(device.getDevice());
        }
        return success;
    }

    /**
     * ACTION_EXIT pops the top level and ignores the supplied config; only START and REPLACE use
     * it.
     */
    public final boolean dispatchSheetAction(
            int action, final BottomSheetConfig modal) {
        switch (action) {
            case ACTION_START:
                return bottomSheetManager.orderStartBottomSheet(modal);
            case ACTION_EXIT:
                return bottomSheetManager.orderExitBottomSheet();
            case ACTION_REPLACE:
                return bottomSheetManager.switchTab(modal);
        }
        return false;
    }

    public static void onDeviceSelected(@NonNull FDevice device) {
    }

    /**
     * Tags whose model the policy rejects get a toast instead of detail. Earphones are counted as
     * clicked but do not open detail from this path.
     */
    public final void enterTagDetail(final DeviceWithComponent device) {
        if (canEnterTagDetail(device)) {
            reportDeviceClick(device.getDevice());
            if (!DeviceExtensionsKt.isEarPhone(device)) {
                fromTabType = TAB_TYPE_THING_LIST;
                if (openDeviceDetail(device)) {
                    mapView.selectMarker(DeviceMarkerUtils.getMarkerKey(device));
                }
            }
        } else {
            Logger.w("version not support enter tag detail page. return!");
            Toast.makeText(getContext(), getContext().getString(R.string.finddevice_iot_version_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建设备详情页，并设置监听
     */
    public final void initDeviceDetailView() {
        deviceDetailView = new FindDeviceDetailView(getContext());
        deviceDetailView.setOnViewActionListener(new FindDeviceDetailView.DeviceActionListener() {
            @Override
            public boolean onDetailToggle(final boolean mapCenter, final boolean removeDevice) {

                boolean result = exitDeviceDetail(removeDevice);

                Logger.d("PCF_ detailExitToMainOrSecondList, result: " + result + ", removeDevice: " + removeDevice);

                return result;
            }

            @Override
            public void onDetailRefresh(final FDevice device) {
                DeviceListBusiness.getInstance().handleDeviceLocation(device);
                LocationInfo lastLocationInfo = AddressUtil.getLatestLocationOfDevice(device);
                Logger.i("onDeviceLocationUpdate " + lastLocationInfo);
                if (lastLocationInfo != null) {
                    lastLocationInfo.getGpsInfoTransformed().forEach((gpsInfo -> moveToGpsInfo(gpsInfo))); // 地图更新
                }
            }

            @Override
            public void onDetailRemove(FDevice b) {
                // 打开iphone连接帮助界面
                IphoneConnectHelpView view = new IphoneConnectHelpView(FindMainFragment.this.getContext());
                view.setDevice(b);
                CustomBottomSheetModal detailDialog = new CustomBottomSheetModal(getActivity());
                detailDialog.setContentView(view);
                detailDialog.getTitleView().setVisibility(View.GONE);
                detailDialog.setTouchOutsideHidden(false);
                detailDialog.getModalBackground().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailDialog.dismiss();
                        if (deviceDetailView != null) {
                            deviceDetailView.updateDeviceInfo(new DeviceWithComponent("0", b));
                        }
                    }
                });
                view.setListener(new IphoneConnectHelpView.OnBackClickListener() {
                    @Override
                    public void onBackClick(FDevice device) {
                        detailDialog.dismiss();
                        if (deviceDetailView != null) {
                            deviceDetailView.updateDeviceInfo(new DeviceWithComponent("0", device));
                        }
                    }
                });

                // The help sheet sizes to its content, opens fully expanded, skips the collapsed
                // state and has a drag handle.
                CustomBottomSheetBehavior<FrameLayout> behavior = detailDialog.obtainBehavior();
                behavior.setFitToContents(true);
                behavior.setHideable(true);
                behavior.setSkipCollapsed(true);
                behavior.setDragHandleEnabled(true);
                CustomBottomSheetAdapter.setupBottomSheet(requireContext(), detailDialog, null, false, false, true);
                behavior.setState(CustomBottomSheetBehavior.STATE_EXPANDED);
                detailDialog.show();
            }

            // The map takes Baidu LatLng values, so only points whose coordinate type is "baidu"
            // move the map; other types are skipped.
            private void moveToGpsInfo(final GpsInfo gpsInfo) {
                if (gpsInfo.getCoordinateType().equals("baidu")) {
                    LatLng baiduLL = new LatLng(gpsInfo.getLatitude(), gpsInfo.getLongitude());
                    mapView.animateToLocation(baiduLL);
                }
            }

            @Override
            public void onDetailAction(final FDevice device) {
                setSheetContent(ACTION_START, TAB_TYPE_HISTORY_LOCATION);
                historyLocationListView.setShowDevice(device);
            }
        });
    }

    /**
     * Creates the device list, connects its change callback to the shared device listener, and
     * routes item taps to detail or the earphone component list.
     */
    public final void initDeviceListView() {
        deviceListView = new FindDeviceListView(getContext(), mapView);
        deviceListView.setDeviceChangeListener(deviceListListener);
        deviceListView.setOnOfflineFindGuideClickListener(this::launchBrivaTorKeyboxCreate);
        deviceListView.setOnDeviceActionListener(new DeviceListCallbacks.OnDeviceActionListener() {
            @Override
            public void onDeviceAction(@NonNull DeviceWithComponent deviceWithComponent) {
                Logger.d("PCF_ onDeviceClick device: " + deviceWithComponent.getDevice().getDeviceType());
                reportDeviceClick(deviceWithComponent.getDevice());
                fromTabType = TAB_TYPE_DEVICE_LIST;
                // Routing: single-component devices and AirPods open detail; full-version
                // earphones open the component list when their rules ask for it and detail
                // otherwise; other multi-component devices always open the component list from the
                // plain split.
                if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(deviceWithComponent.getDevice())) {
                    // The marker is selected only when detail actually opened, so an error page
                    // does not leave a marker highlighted.
                    if (openDeviceDetail(deviceWithComponent)) {
                        mapView.selectMarker(DeviceMarkerUtils.getMarkerKey(deviceWithComponent));
                    }
                } else {
                    if (DeviceExtensionsKt.isFullVersion(deviceWithComponent.getDevice())) {
                        if (DeviceExtensionsKt.shouldShowComponentListByMiEarphone(deviceWithComponent.getDevice())) {
                            List<DeviceWithComponent> split = DeviceExtensionsKt.smartSplitByMiEarPhone(deviceWithComponent.getDevice());
                            // The component list is pushed first so that setSheetContent creates
                            // earPhoneSecondListView before it is filled.
                            setSheetContent(ACTION_START, TAB_TYPE_DEVICE_SECOND_LIST);
                            earPhoneSecondListView.displayComponentDevices(split, deviceWithComponent.getDevice());
                        } else {
                            if (openDeviceDetail(deviceWithComponent)) {
                                mapView.selectMarker(DeviceMarkerUtils.getMarkerKey(deviceWithComponent));
                            }
                        }
                    } else {
                        setSheetContent(ACTION_START, TAB_TYPE_DEVICE_SECOND_LIST);
                        earPhoneSecondListView.displayComponentDevices(DeviceExtensionsKt.splitByComponentByMiEarPhone(deviceWithComponent.getDevice()), deviceWithComponent.getDevice());
                    }
                }
            }
        });
    }

    /**
     * 唤醒离线查找
     */
    public final void launchBrivaTorKeyboxCreate() {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_KEYBOX");
        intent.putExtra("appId", "finddevice");
        intent.putExtra("request_type", "createOrRecovery");
        intent.putExtra("auth_type", 17);
        intentLauncher.launch(intent);
    }

    /**
     * The history view is created once; its exit callback returns to detail through
     * showHistoryDeviceDetail.
     */
    public final void initHistoryLocationView() {
        if (historyLocationListView == null) {
            historyLocationListView = new HistoryLocationListView(requireContext());
            historyLocationListView.setHistoryLocationExitListener(this::showHistoryDeviceDetail);
        }
    }


    /**
     * Creates the thing list and fetches the things policy if needed. The height update is posted
     * to the map view so it runs after the current layout pass, when bottomSheetManager can report
     * a height.
     */
    public final void initThingListView() {
        thingListView = new FindThingListView(getContext());
        thingListView.setForceRefreshHeightListener(this::onThingListHeightChanged);
        mapView.post(this::updateThingListHeight);
        // 设备变化
        thingListView.setDeviceChangeListener(this::onThingListChanged);
        // 条目点击
        thingListView.setOnDeviceActionListener(this::onThingDeviceAction);

        ThingsPolicyBusiness.getInstance().requestPolicyIfNeeded(getContext());
    }

    /**
     * Only builds the dialog; callers call show themselves. The positive button starts adding an
     * account through addMiAccount.
     */
    public final void showLoginDialog() {
        loginDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.find_welcome_fragment_login_account_dialog_title)
                .setMessage(R.string.find_welcome_fragment_login_account_dialog_message)
                .setPositiveButton(R.string.find_welcome_fragment_login_account_dialog_button_login, (dialog, which) -> addMiAccount(dialog, which))
                .setNegativeButton(R.string.find_welcome_fragment_login_account_dialog_button_cancel, (dialog, which) -> onCancelLoginDialog(dialog, which))
                .create();
    }

    /**
     * Leaving member detail pops back to the member list and shows or hides the share layer
     * according to whether the member still shares.
     */
    public final void initMemberDetailView() {
        familyMemberDetailView = new FindFamilyMemberDetailView(getContext());
        familyMemberDetailView.setFindFamilyMemberDetailViewListener(new FindFamilyMemberDetailView.DetailListener() {
            @Override
            public void onPanelVisibilityChanged(final boolean hasShare) {
                setSheetContent(ACTION_EXIT, TAB_TYPE_MEMBER_LIST);
                mapView.switchToShareLayer(hasShare);
            }

            @Override
            public void onDetailUpdated(final ShareInfo mLocationShareInfo) {
            }
        });
    }

    /**
     * 初始化家庭成员列表
     */
    public final void initFamilyMemberView() {
        // Member taps open member detail, and membership changes feed onFamilyChanged.
        familyMemberView = new FindFamilyMemberView(getContext());
        familyMemberView.setOnClickListener((FindFamilyMemberView.ShareMemberClickListener) (info) -> showMemberDetail(info));

        familyMemberView.setOnFamilyChangeListener(list -> onFamilyChanged(list));
    }

    /**
     * The member's user id doubles as the marker key, so the matching marker is selected on the
     * map.
     */
    public final void showMemberDetail(final ShareInfo info) {
        setSheetContent(ACTION_START, TAB_TYPE_MEMBER_DETAIL);
        familyMemberDetailView.setFamilyInfo(info);
        mapView.selectMarker(info.getUserId());
    }

    /**
     * Sends members to the map and keeps a copy in memberShareInfos for setSheetContent's empty
     * check. A null list is stored as empty, and an empty list while offline shows the error page
     * immediately.
     */
    public final void onFamilyChanged(final List<ShareInfo> familyList) {
        mapView.updateShareMembers(familyList);
        if (memberShareInfos == null) {
            memberShareInfos = new ArrayList<>();
        }
        memberShareInfos.clear();
        if (familyList != null) {
            memberShareInfos.addAll(familyList);
        }
        if (memberShareInfos.isEmpty() && !NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
            showCommonError(1);
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        Logger.i("onLoginStateChange isLogin:" + isLogin);
        if (isLogin) {
            xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        }
        if (isLogin && this.pendingError) {
            BaseDeviceListView listView = deviceListView;
            if (listView != null) {
                listView.reloadDeviceList();
            }
            setSheetContent(ACTION_REPLACE, TAB_TYPE_DEVICE_LIST);
            return;
        }
        if (!isLogin && !pendingError) {
            showCommonError(2);
        }

    }

    /**
     * Created on the first visit to the mine tab; onBottomNavItemSelected resumes it right after
     * setSheetContent.
     */
    public final void initMineView() {
        mineView = new FindMineView(requireContext());
    }

    /**
     * Creates the earphone component list; its back action returns to the device list through
     * backToMainList.
     */
    public final void initEarPhoneSecondListView() {
        earPhoneSecondListView = new FindEarPhoneSecondListView(getContext());
        earPhoneSecondListView.setDeviceChangeListener(new OnDeviceChangeListener() {

            @Override
            public void onDeviceChanged(final List<FDevice> deviceList) {
                if (deviceList != null && !deviceList.isEmpty() && firstLoad) {
                    firstLoad = false;
                    OfflineLocationBusiness.getInstance().updateDeviceOfflineLocation();
                }
                // A null list counts as empty. currentTabType is set after the error is shown, so
                // the error title comes from the previous tab.
                if ((deviceList == null || deviceList.isEmpty()) && !NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
                    showCommonError(1);
                    currentTabType = TAB_TYPE_DEVICE_SECOND_LIST;
                }
            }
        });
        earPhoneSecondListView.setSecondListActionListener(() -> backToMainList());
        earPhoneSecondListView.setOnDeviceActionListener(new DeviceListCallbacks.OnDeviceActionListener() {
            @Override
            public void onDeviceAction(@NonNull DeviceWithComponent deviceWithComponent) {
                // fromTabType is set after detail opens so that leaving detail returns to the
                // component list, or to the initial sheet for the main component.
                if (openDeviceDetail(deviceWithComponent)) {
                    reportDeviceClick(deviceWithComponent.getDevice());
                    mapView.selectMarker(DeviceMarkerUtils.getMarkerKey(deviceWithComponent));
                    if (deviceDetailView == null) {
                        initDeviceDetailView();
                    }
                    fromTabType = TAB_TYPE_DEVICE_SECOND_LIST;
                }
            }
        });
    }

    /**
     * A public no-argument constructor is needed so the framework can recreate the fragment;
     * options are passed through newInstance's arguments instead.
     */
    public FindMainFragment() {
    }

    /**
     * Builds the shadow behind the sheet and the sheet manager, then hands the manager to the
     * host. The host must be a FindMainActivity, or the cast fails.
     */
    public final void initViews(final View view, final Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.map_view);
        modalShadow = view.findViewById(R.id.modal_shadow);
        Logger.i(TAG, "setMiShadow");
        ShadowUtils.setShadow(modalShadow, getActivity().getColor(R.color.custom_bottom_sheet_shadow_color), 0.0F, 8.0F, 40.0F);
        bottomSheetManager = new BottomSheetModalUIHelper(getActivity(), modalShadow);
        FindMainActivity activity = (FindMainActivity) getActivity();
        activity.setBottomSheetHelper(bottomSheetManager);
    }

    /**
     * 从二级列表返回设备列表
     */
    public final boolean backToMainList() {
        Logger.d("PCF_ second list back to main list currentTabType: " + currentTabType);
        if (!TAB_TYPE_DEVICE_SECOND_LIST.equals(currentTabType)) {
            return false;
        }
        boolean success = setSheetContent(ACTION_EXIT, TAB_TYPE_DEVICE_LIST);
        if (success) {
            fromTabType = null;
            earPhoneSecondListView.resetList();
        } else {
            Logger.d("PCF_ secondListexitToMainList failed, fromTabType: " + fromTabType);
        }
        return success;
    }

    /**
     * Reselecting the current item does nothing. Each tab replaces the sheet and switches the map
     * layer; the family and mine exposure events are sent only on the first visit after each
     * resume.
     */
    public final void onBottomNavItemSelected(@NonNull BottomNavigationView view, @NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == view.getSelectedItemId()) {
            return;
        }
        Map<String, Object> params;
        if (id == R.id.thing_list) {
            // The map layer is switched even when setSheetContent shows the error page, so the map
            // always follows the selected nav item.
            setSheetContent(ACTION_REPLACE, TAB_TYPE_THING_LIST);
            mapView.showThingLayer();
        } else if (id == R.id.family_page) {
            if (!this.memberExposed) {
                params = new HashMap<>();
                params.put("family_number", ShareMemberManager.getInstance().getAllMembers().size());
                StatTracker.getInstance().trackExpose("expose_member_list", params);
                this.memberExposed = true;
            }
            setSheetContent(ACTION_REPLACE, TAB_TYPE_MEMBER_LIST);
            mapView.switchToShareLayer(true);
        } else if (id == R.id.device_list) {
            setSheetContent(ACTION_REPLACE, TAB_TYPE_DEVICE_LIST);
            mapView.showDeviceLayer(true);
        } else {
            if (id == R.id.mine_page) {
                if (!this.mineExposed) {
                    StatTracker.getInstance().trackExpose("expose_tab_mine_view", null);
                    this.mineExposed = true;
                }
                setSheetContent(ACTION_REPLACE, TAB_TYPE_MINE);
                mineView.resume();
                mapView.showMineLayer();
            }
        }

    }

    /**
     * A successful setup result goes on to enabling offline find; any other result, including
     * cancel, only shows a failure toast.
     */
    public final void onOpenPhoneResult(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            BusinessOpenOrCloseOperation.openPhoneOfflineFind(getContext(), new OfflineFindListener(this));
        } else {
            Toast.makeText(getContext(), R.string.open_find_device_action_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A cancelled result does nothing. An OK result with an account now present reruns the current
     * tab, which clears the error page, and closes the login dialog; OK without an account shows
     * the dialog again.
     */
    public final void onAccountLoginResult(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if ((xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext())) != null) {
                setSheetContent(ACTION_REPLACE, currentTabType);
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            } else {
                if (loginDialog != null && !loginDialog.isShowing()) {
                    loginDialog.show();
                }
            }
        }
    }

    /**
     * Returns from history to detail for the device's main component "0", popping a level rather
     * than pushing, and marks the device on the map.
     */
    public final void showHistoryDeviceDetail(final FDevice device) {
        if (deviceDetailView == null) {
            initDeviceDetailView();
        }
        deviceDetailView.updateDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(device, "0"));
        setSheetContent(ACTION_EXIT, TAB_TYPE_DEVICE_DETAIL);
        mapView.showDeviceMarker(device);
    }

    /**
     * Sizes the thing list to the full sheet height. Any failure while reading the height is
     * logged and the previous height kept; layout is requested only when the height actually
     * changes.
     */
    public final void updateThingListHeight() {
        int targetHeight = 0;
        try {
            targetHeight = bottomSheetManager.getBottomSheetTotalHeight();
            ViewGroup.LayoutParams params = thingListView.getLayoutParams();
            if (params != null && targetHeight != params.height) {
                params.height = targetHeight;
                thingListView.setLayoutParams(params);
            }
        } catch (Exception e) {
            Logger.e("mMapView targetHeight get error " + e.getMessage());
            Logger.e(e);
        }
    }

    /**
     * Forwards results to whichever of the open/close helper, detail view and device list exist;
     * each decides by request code whether the result is its own.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (openCloseHelper != null) {
            openCloseHelper.onReceiveRequestCode(openCloseHelper, requestCode, resultCode, data);
        }

        if (deviceDetailView != null) {
            deviceDetailView.handleActivityResult(requestCode, resultCode, data);
        }

        if (deviceListView != null) {
            deviceListView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The sheet manager recomputes its layout after a configuration change such as rotation.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bottomSheetManager.refresh();
    }

    /**
     * Reads the launch arguments and saved dialog state, loads the current account, registers the
     * login launcher before the fragment starts, and becomes the account listener.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionUtil.requestBluetoothPermissions(getActivity(), 0);
        if (getArguments() != null) {
            this.mainActivityStart = getArguments().getBoolean(ARG_IS_MAIN_ACTIVITY_START);
        }
        if (savedInstanceState != null) {
            this.guideDialogShown = savedInstanceState.getBoolean(KEY_IS_SHOWED_GUIDE_DIALOG);
        }
        this.setHasOptionsMenu(true);
        xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        accountLoginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAccountLoginResult);
        AccountHelper.setAccountListener(this);
        Logger.i("FindMainFragment onCreate");
    }

    /**
     * Releases list, member, detail and helper resources, clears the account listener so login
     * changes stop reaching this fragment, and stops the offline-location updates started on first
     * load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        accountLoginLauncher = null;
        if (deviceListView != null) {
            deviceListView.release();
        }
        if (earPhoneSecondListView != null) {
            earPhoneSecondListView.release();
        }

        if (familyMemberView != null) {
            familyMemberView.releaseResources();
        }

        if (deviceDetailView != null) {
            deviceDetailView.releaseOpenCloseHelper();
        }

        if (openCloseHelper != null) {
            openCloseHelper.release();
            openCloseHelper = null;
        }
        AccountHelper.setAccountListener(null);

        //停止更新设备位置信息
        OfflineLocationBusiness.getInstance().cancelUpdateDeviceOfflineLocation();
        Logger.i("FindMainFragment onDestroy");
    }

    /**
     * Map resources belong to the view, so they are released here and mapView is nulled.
     * currentTabType is reset because the next view starts from a fresh sheet, and the pending
     * notification listener is removed so it cannot post into a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.setMapViewListener(null);
        mapView.destroy();
        mapView = null;
        bottomSheetManager.recycle();
        currentTabType = "";
        BaseDeviceListView listView = deviceListView;
        if (listView != null) {
            listView.setDeviceChangeListener(null);
        }

        if (familyMemberView != null) {
            familyMemberView.setOnFamilyChangeListener(null);
        }

        if (familyMemberView != null) {
            familyMemberView.unbindSharedService(getContext());
        }

        if (deviceListUpdateListener != null) {
            DeviceListBusiness.getInstance().removeDeviceListUpdateListener(deviceListUpdateListener);
            deviceListUpdateListener = null;
        }
    }

    /**
     * Inflation and view lookup happen here so mapView and bottomSheetManager exist before
     * onViewCreated opens the first tab.
     */
    @Override
    public View onInflateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_main, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    /**
     * Pauses the map and any open mine or detail views, and cancels the offline-find status query
     * so no guide dialog appears while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.pause();
        offlineFindMission.cancel();
        if (mineView != null) {
            mineView.pause();
        }
        if (deviceDetailView != null) {
            deviceDetailView.pause();
        }
    }

    /**
     * Runs only while the host is a live FindMainActivity. It resumes the map, refreshes exposures
     * and visible detail, re-reports the exposure of the current family or mine tab after clearing
     * the flags, restarts the offline-find query and refreshes the sheet if it has content.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume refreshDeviceList");
        Activity activity = getActivity();
        if (activity != null && activity instanceof FindMainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
            FindMainActivity mainActivity = (FindMainActivity) activity;
            mainActivity.setFullScreen(false);
            mineExposed = false;
            memberExposed = false;
            mapView.resume();
            BaseDeviceListView listView = deviceListView;
            if (listView != null) {
                listView.reportExposureIfLoaded();
            }
            BaseDeviceListView secondListView = earPhoneSecondListView;
            if (secondListView != null) {
                secondListView.reportExposureIfLoaded();
            }
            if (deviceDetailView != null) {
                deviceDetailView.refreshIfVisible();
            }
            if (mineView != null && TAB_TYPE_MINE.equals(currentTabType)) {
                mineView.resume();
                this.mineExposed = true;
                StatTracker.getInstance().trackExpose("expose_tab_mine_view", null);
            }
            if (familyMemberView != null && TAB_TYPE_MEMBER_LIST.equals(currentTabType)) {
                this.memberExposed = true;
                Map<String, Object> params = new HashMap<>();
                params.put("family_number", ShareMemberManager.getInstance().getAllMembers().size());
                StatTracker.getInstance().trackExpose("expose_member_list", params);
            }
            offlineFindMission.start(getContext());
            if (bottomSheetManager != null && bottomSheetManager.hasContent()) {
                bottomSheetManager.refresh();
            }
        } else {
            Logger.e(TAG, "getActivity() is null or not FindMainActivity or activity is finishing");
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWED_GUIDE_DIALOG, this.guideDialogShown);
    }

    /**
     * Opens the device list first, which also creates deviceListView; then handles any
     * notification arguments, which may stack a detail on top; then wires controllers, which needs
     * that list view.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSheetContent(ACTION_START, TAB_TYPE_DEVICE_LIST);
        Logger.i("onViewCreated:" + getArguments().getString("intent_source", ""));
        if (getArguments() != null) {
            final String intentSource = getArguments().getString("intent_source", "");
            boolean allowStart = intentSource != null && StatTracker.isKnownSource(intentSource);
            if (allowStart) {
                handleNotificationIntent();
            }
        }

        initControllers();
    }

    /**
     * Thing-list counterpart of the device change listener: the map gets only "Thing" devices,
     * thingDevices keeps the full copy, and the offline error shows only while the thing tab is
     * current, the business device list is empty, the network is down and no error page is up.
     */
    public final void onThingListChanged(final List<FDevice> deviceList) {

        if (deviceList != null && !deviceList.isEmpty() && firstLoad) {
            firstLoad = false;
            OfflineLocationBusiness.getInstance().updateDeviceOfflineLocation();
        }
        if (mapView != null) {
            mapView.updateFamilyDevices(deviceList == null ? new ArrayList<>() : deviceList.stream().filter((device) -> isThingPage(device)).collect(Collectors.toList())); // 地图更新
        }
        if (thingDevices == null) {
            thingDevices = new ArrayList<>();
        }
        thingDevices.clear();
        if (deviceList != null) {
            thingDevices.addAll(deviceList);
        }

        if (DeviceListBusiness.getInstance().getDeviceList().isEmpty()
                && currentTabType.equals(TAB_TYPE_THING_LIST) && !NetworkUtils.isNetworkAvailable(Application.getCurrent()) && !pendingError) {
            showCommonError(1);
        }
    }

    /**
     * 点击物品条目，策略未缓存时先拉取策略再进入详情
     */
    public final void onThingDeviceAction(final DeviceWithComponent value) {
        if (!ThingsPolicyBusiness.getInstance().hasCached(getContext(), "miwls.fitting.p99cn")) {
            ThingsPolicyBusiness.getInstance().getThingsPolicy(new TagPolicyLoadCallback(this, value));
        } else {
            enterTagDetail(value);
        }
    }

    /**
     * Does nothing until the sheet has been laid out. A following list takes the sheet's total
     * height, otherwise the visible height; a failed height read leaves the list unchanged.
     */
    public final void onThingListHeightChanged() {
        if (thingListView == null || bottomSheetManager == null || !bottomSheetManager.isLaidOut()) {
            return;
        }
        // 更新高度
        int targetHeight = 0;
        try {
            if (thingListView.isFollow()) {
                targetHeight = bottomSheetManager.getBottomSheetTotalHeight();
            } else {
                targetHeight = bottomSheetManager.getBottomSheetVisibleHeight();
            }
        } catch (Exception e) {
            Logger.e("mFindDeviceListView targetHeight get error " + e.getMessage());
            Logger.e(e);
            return;
        }
        ViewGroup.LayoutParams params = thingListView.getLayoutParams();
        if (params != null && targetHeight != params.height) {
            params.height = targetHeight;
            thingListView.setLayoutParams(params);
        }
    }

    /**
     * Back on a top-level tab or the error page finishes the activity. Member detail hides the
     * share layer and returns to the member list; detail stops noise and drops the BLE channel
     * before exitDeviceDetail; history returns to the detail of the shown device's main component.
     */
    public final void onBottomSheetBack(final String tab) {
        Logger.d(TAG, "bottomsheet onback");
        switch (currentTabType) {
            case TAB_TYPE_MEMBER_DETAIL:
                mapView.switchToShareLayer(false);
                setSheetContent(ACTION_EXIT, FindMainFragment.TAB_TYPE_MEMBER_LIST);
                break;
            case TAB_TYPE_MEMBER_LIST:
            case TAB_TYPE_DEVICE_LIST:
            case TAB_TYPE_THING_LIST:
            case TAB_TYPE_MINE:
            case TAB_TYPE_COMMON_ERROR:
                requireActivity().finish();
                break;
            case TAB_TYPE_DEVICE_SECOND_LIST:
                backToMainList();
                break;
            case TAB_TYPE_DEVICE_DETAIL: {
                if (deviceDetailView != null) {
                    deviceDetailView.disconnectBleChannelIfNotInNoise();
                    deviceDetailView.stopNoise(true);
                }
                exitDeviceDetail(false);
                break;
            }
            case TAB_TYPE_HISTORY_LOCATION: {
                if (deviceDetailView == null) {
                    initDeviceDetailView();
                }
                DeviceWithComponent device = DeviceExtensionsKt.toDeviceWithComponent(historyLocationListView.getShowDevice(), "0");
                deviceDetailView.updateDeviceInfo(device);
                setSheetContent(ACTION_EXIT, TAB_TYPE_DEVICE_DETAIL);
                // 标记设备
                mapView.showDeviceMarker(historyLocationListView.getShowDevice());
                break;
            }
        }
    }

    /**
     * Forwards the sheet offset to the map only when it differs from the last one sent.
     */
    public final void onBottomSheetOffset(int offset) {
        if (mapType != offset) {
            mapView.setBottomOffset(offset);
            mapType = offset;
        }
    }

    /**
     * 更新设备列表和物品列表的高度
     */
    public final void updateDeviceListHeights(final int listHeight, final int tagHeight) {
        if ((deviceListView != null && bottomSheetManager != null)) {
            int targetHeight = 0;
            if (deviceListView.isFollow()) {
                targetHeight = listHeight;
            } else {
                targetHeight = tagHeight;
            }
            ViewGroup.LayoutParams params = deviceListView.getLayoutParams();
            if (params != null && targetHeight != params.height) {
                params.height = targetHeight;
                deviceListView.setLayoutParams(params);
            }
        }

        if ((thingListView != null && bottomSheetManager != null)) {
            int targetHeight = 0;
            if (thingListView.isFollow()) {
                targetHeight = listHeight;
            } else {
                targetHeight = tagHeight;
            }
            ViewGroup.LayoutParams params = thingListView.getLayoutParams();
            if (params != null && targetHeight != params.height) {
                params.height = targetHeight;
                thingListView.setLayoutParams(params);
            }
        }
    }

    /**
     * Device-list counterpart of onThingListHeightChanged: same layout gate, same choice between
     * total and visible height, and a failed read leaves the height unchanged.
     */
    public final void updateDeviceListHeight() {
        if (deviceListView == null || bottomSheetManager == null || !bottomSheetManager.isLaidOut()) {
            return;
        }
        //更新高度
        int targetHeight = 0;
        try {
            if (deviceListView.isFollow()) {
                targetHeight = bottomSheetManager.getBottomSheetTotalHeight();
            } else {
                targetHeight = bottomSheetManager.getBottomSheetVisibleHeight();
            }
        } catch (Exception e) {
            Logger.e("mFindDeviceListView targetHeight get error " + e.getMessage());
            Logger.e(e);
            return;
        }
        ViewGroup.LayoutParams params = deviceListView.getLayoutParams();
        if (params != null && targetHeight != params.height) {
            params.height = targetHeight;
            deviceListView.setLayoutParams(params);
        }
    }

    /**
     * Reads the login intent that AccountManager returns under "intent" when no activity is given.
     * Failures are logged and nothing launches; launching also requires the login launcher, which
     * onDestroy clears.
     */
    public final void onAccountLaunchResult(AccountManagerFuture<Bundle> future) {
        Intent intent = null;
        try {
            intent = (Intent) future.getResult().get("intent");
        } catch (AuthenticatorException | IOException |
                 OperationCanceledException | IllegalStateException e) {
            Logger.e(TAG, "get launch intent failed :" + e);
        }
        if (accountLoginLauncher != null && intent != null) {
            accountLoginLauncher.launch(intent);
        }
    }

    /**
     * Starts adding an account without an activity, so the account screen comes back as an intent
     * in the future's result. With a null handler the callback runs on the main thread and passes
     * the future to onAccountLaunchResult.
     */
    public final void addMiAccount(DialogInterface dialog, int witch) {
        Context context = getContext().getApplicationContext();
        AccountManager am = AccountManager.get(context);
        am.addAccount("com.xiaomi",
                "brivator",
                null,
                new Bundle(),
                null,
                future -> onAccountLaunchResult(future),
                null);
    }
}
