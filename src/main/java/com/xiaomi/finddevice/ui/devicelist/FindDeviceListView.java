/*
 * Builds the first page of a bottom-sheet device list and the banners around it. getListSourceData
 * loads the device list from DeviceListBusiness, keeps only devices marked for the "Device" page,
 * and then updates three banners: the follow tag for tracking devices, the open-find guide and the
 * offline-find guide. The guide checks run on a single background thread and post their results to
 * the main thread, which shows or hides the views. After release shuts that thread down, the
 * checks hide the guides at once instead of queuing work. The empty view's icon follows the
 * sheet's offset, shrinking away as the sheet collapses.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import network.NetworkUtils;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.coreserver.business.track.TrackBusiness;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.findstatuspage.FindDeviceStatusActivity;
import com.xiaomi.finddevice.ui.v2map.V2MapView;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.AccountHelper;

import app.map2.OnDeviceChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import brivator.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.stat.StatTracker;

import app.server.ServerRegionFacade;
import app.server.ServerRegions;
import app.bluetooth.FindDeviceEnums;
import app.bluetooth.OfflineFindSettings;

import app.proxy.Logger;

import bottomsheet.BottomSheetConfig;
import bottomsheet.BottomSheetModalUIHelper;

import app.tracking2.TrackDevice;

public class FindDeviceListView extends BaseDeviceListView {
    public OpenOrCloseOperationHelper operationHelper;
    /**
     * A single thread runs the guide checks one at a time, in the order they are submitted, and
     * release shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The flag under this key lives in device-protected storage; once it is true, the offline-find
     * guide is never checked or shown again.
     */
    public static final String OFFLINE_FIND_GUIDE_PREF = "offline_find_guide_pref";
    public static final String KEY_GUIDE_SHOWN = "key_guide_shown";
    public View emptyView;
    public View findGuideTitleView;
    public TextView enableFindButton;
    public View emptyIconView;
    /**
     * The three dimensions below are read once from resources as pixel values and drive the empty
     * icon's margin animation.
     */
    public int emptyIconHeight;
    public int findMyDeviceMarginTop;
    public int emptyIconMarginTop;
    public TextView hintText;
    public View followTagView;
    public TextView followTagText;
    public View followTagCloseView;
    public TextView offlineFindGuideTitle;
    /**
     * Holds the last list passed to showFollowTag, so getListSourceData can show the tag again
     * after the device list is rebuilt.
     */
    public List<TrackDevice> followDevices = new ArrayList<>();
    /**
     * Set only by closing the tag and kept only in memory; while it is true the tag stays hidden
     * and no track devices are fetched on attach.
     */
    public boolean followDismissed = false;
    public TextView openFindGuideTitle;
    public TextView openFindGuideDesc;
    public TextView openFindGuideAction;
    public ImageView openFindGuideImage;
    public View offlineFindGuideView;
    public ImageView offlineFindGuideInfo;
    public OnOfflineFindGuideClickListener offlineFindGuideListener;
    public V2MapView mapView;

    public FindDeviceListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * mapView is assigned after initViews, so initViews must not use it; it is read only later, by
     * the follow-tag click handlers.
     */
    public FindDeviceListView(@NonNull Context context, V2MapView mapView) {
        super(context);
        initViews();
        this.mapView = mapView;
    }

    /**
     * The context is cast to Activity, so this view must be created with an Activity context. The
     * empty view is inflated without a parent, and the hint and icon are looked up inside it,
     * while the tag and guide views come from this view's own hierarchy.
     */
    public void initViews() {
        operationHelper = new OpenOrCloseOperationHelper((Activity) getContext(), new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
        });
        emptyView = LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.device_list_empty_device, null);
        enableFindButton = emptyView.findViewById(FindDeviceResources.Id.btn_enable_find);
        enableFindButton.setOnClickListener(this::onEnableFindClick);
        followTagView = findViewById(FindDeviceResources.Id.find_follow_tag);
        followTagText = findViewById(FindDeviceResources.Id.tv_find_follow_tag);
        followTagCloseView = findViewById(FindDeviceResources.Id.tv_find_follow_tag_close);
        findGuideTitleView = findViewById(FindDeviceResources.Id.find_guide_title);
        openFindGuideTitle = findViewById(FindDeviceResources.Id.open_find_guide_title);
        openFindGuideDesc = findViewById(FindDeviceResources.Id.open_find_guide_desc);
        openFindGuideAction = findViewById(FindDeviceResources.Id.open_find_guide);
        openFindGuideImage = findViewById(FindDeviceResources.Id.open_find_guide_image);
        offlineFindGuideView = findViewById(FindDeviceResources.Id.offline_find_guide);
        offlineFindGuideTitle = findViewById(FindDeviceResources.Id.offline_find_guide_title);
        offlineFindGuideInfo = findViewById(FindDeviceResources.Id.offline_find_guide_info);
        hintText = emptyView.findViewById(FindDeviceResources.Id.tv_hint);
        emptyIconView = emptyView.findViewById(FindDeviceResources.Id.iv_icon);
        emptyIconHeight = (int) getContext().getResources().getDimension(FindDeviceResources.Dimen.device_list_empty_icon_height);
        findMyDeviceMarginTop = (int) getContext().getResources().getDimension(FindDeviceResources.Dimen.text_find_my_device_margin_t);
        emptyIconMarginTop = (int) getContext().getResources().getDimension(FindDeviceResources.Dimen.device_list_empty_icon_margin_top);

        addEmptyView();
    }

    /**
     * Records the click statistic before starting the phone-find open flow; results of that flow
     * come back through handleActivityResult.
     */
    public final void onEnableFindClick(View view) {
        reportOpenFindClick();
        operationHelper.openPhoneFind(operationHelper, false);
    }


    @Override
    public @NonNull View getEmptyView() {
        return emptyView;
    }


    /**
     * Wraps each device with the fixed component id "0".
     */
    public static DeviceWithComponent toComponentDevice(FDevice device) {
        return new DeviceWithComponent("0", device);
    }

    /**
     * Objects.equals makes a null page value count as not shown rather than throwing.
     */
    public static boolean isShownInDevicePage(DeviceWithComponent deviceWithComponent) {
        return Objects.equals(deviceWithComponent.getDevice().getShowInPage(), "Device");
    }

    /**
     * Always returns false. The shared list is cleared and refilled in place, so any holder of
     * getAllDeviceList sees the new contents, and it must be refilled before showFollowTag runs,
     * because that method reads it to decide visibility.
     */
    @Override
    @RequiresApi(api = 34)
    public boolean getListSourceData() {
        List<DeviceWithComponent> allDevicesList =
                DeviceListBusiness.getInstance().getDeviceList().stream()
                        .map(d -> toComponentDevice(d))
                        .filter(d -> isShownInDevicePage(d))
                        .toList();
        getAllDeviceList().clear();
        getAllDeviceList().addAll(allDevicesList);

        // showFollowTag hides the tag when the device list is empty or the tag was dismissed, so
        // it is reached whenever follow devices are known.
        if (!followDevices.isEmpty()) {
            showFollowTag(followDevices);
        }

        // Both guides receive the filtered snapshot built by the stream, not the live list.
        checkOpenFindGuide(allDevicesList);
        checkOfflineFindGuideVisibility(allDevicesList);

        return false;
    }

    @Override
    public @NonNull String getListTitle() {
        return getContext().getString(FindDeviceResources.StringRes.first_page);
    }

    @Override
    public boolean getShowAddButton() {
        return false; // No add button on first page
    }

    @Override
    @RequiresApi(api = 34)
    public void onDeviceChanged(@Nullable OnDeviceChangeListener changeListener) {
        // A null listener means nothing is reported; otherwise it receives the bare devices
        // unwrapped from the current list.
        if (changeListener != null) {
            changeListener.onDeviceChanged(
                    getAllDeviceList().stream()
                            .map(DeviceWithComponent::getDevice)
                            .toList()
            );
        }
    }

    @Override
    public void onCloseRequested() {
        resetSheet();
    }

    @Override
    public void onSheetExpanded() {
        // Expanding restores the hint's top margin and shows the icon outright, whatever offset
        // was last applied.
        super.onSheetExpanded();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hintText.getLayoutParams();
        layoutParams.topMargin = findMyDeviceMarginTop;
        hintText.setLayoutParams(layoutParams);
        emptyIconView.setVisibility(VISIBLE);
    }

    @Override
    public void onSheetCollapsed() {
        super.onSheetCollapsed();
        // A negative top margin equal to the icon height pulls the icon up by its full height, so
        // it takes no visible space when collapsed.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyIconView.getLayoutParams();
        layoutParams.topMargin = -emptyIconHeight;
        emptyIconView.setLayoutParams(layoutParams);
        emptyIconView.setVisibility(INVISIBLE);
    }

    @Override
    public void onSheetOffsetChanged(float offset) {
        // Offset is clamped to the range 0 to 1. Icon alpha follows the offset, and at exactly 0
        // the icon is made invisible.
        if (offset < 0) {
            offset = 0;
        }
        if (offset > 1) {
            offset = 1;
        }
        if (offset > 0) {
            emptyIconView.setVisibility(VISIBLE);
            emptyIconView.setAlpha(offset);
        } else {
            emptyIconView.setVisibility(INVISIBLE);
        }
        // The margin runs linearly from the full margin down to minus the icon height. With a
        // margin of 24 and a height of 48: offset 1 gives 24, offset 0.5 gives 24 - 72 * 0.5 =
        // -12, and offset 0 gives -48, matching onSheetCollapsed. The int cast truncates toward
        // zero.
        int topMargin = (int) (emptyIconMarginTop - (emptyIconMarginTop + emptyIconHeight) * (1 - offset));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyIconView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        emptyIconView.setLayoutParams(layoutParams);
    }

    @Override
    public void release() {
        super.release();
        operationHelper.release();
        executor.shutdown();
    }

    /**
     * The list is stored before any visibility test, so a later call to getListSourceData can show
     * it again. The tag is hidden when there are no follow devices, no listed devices, or the tag
     * was dismissed.
     */
    public final void showFollowTag(List<TrackDevice> devices) {
        followDevices = devices;
        if (devices.isEmpty() || getAllDeviceList().isEmpty() || followDismissed) {
            followTagView.setVisibility(GONE);
            return;
        }

        String followText;
        // One device gets a sentence chosen by its type, with a generic one for any other type.
        // Several devices use the plural resource with the count filled in; three devices, for
        // example, select the quantity form for 3 and format it with 3.
        if (devices.size() == 1) {
            TrackDevice device = devices.get(0);
            switch (device.deviceType) {
                case "mi_tag" -> followText = getContext().getResources().getString(FindDeviceResources.StringRes.find_tag_follow_you_single);
                case "mi_earphones" -> followText = getContext().getResources().getString(FindDeviceResources.StringRes.find_earphones_follow_you_single);
                default -> followText = getContext().getResources().getString(FindDeviceResources.StringRes.find_other_follow_you_single);
            }
        } else {
            followText = getContext().getResources().getQuantityString(FindDeviceResources.Plurals.find_tag_follow_you, devices.size(), devices.size());
        }

        followTagText.setText(followText);
        followTagView.setVisibility(VISIBLE);
        // The click listener is bound again on each call, so it captures the latest list.
        followTagText.setOnClickListener(v -> onFollowTagClick(devices, v));
        followTagCloseView.setOnClickListener(this::onFollowTagClose);
    }

    public final void onFollowTagClick(List<TrackDevice> devices, View view) {
        // The context must be a FindMainActivity. One device opens its detail sheet by eid, and
        // several open the tracking list; a missing sheet helper or an empty list does nothing.
        FindMainActivity findMainActivity = (FindMainActivity) getContext();
        BottomSheetModalUIHelper bottomSheetModalUIHelper = findMainActivity.getBottomSheetHelper();
        if (bottomSheetModalUIHelper != null && devices.size() == 1) {
            bottomSheetModalUIHelper.orderStartBottomSheet(new BottomSheetConfig.Builder(new TrackingDetailView(getContext(), devices.get(0).eid, "0", mapView), "TrackingDetailView").build());
        } else if (bottomSheetModalUIHelper != null && devices.size() > 1){
            bottomSheetModalUIHelper.orderStartBottomSheet(new BottomSheetConfig.Builder(new TrackingDeviceListView(getContext(), devices, mapView), "TrackingDeviceListView").build());
        }
    }

    public final void onFollowTagClose(View view) {
        followTagView.setVisibility(GONE);
        followDismissed = true;
    }

    public final void reportOpenFindClick() {
        StatTracker.getInstance().recordClick("click_open_find_login", null);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        operationHelper.onReceiveRequestCode(operationHelper, requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!followDismissed) {
            // The callback is routed through post, so showFollowTag runs on the UI thread even if
            // the result arrives on another thread.
            TrackBusiness.getInstance().getTrackDevice(devices -> postFollowTag(devices));
        }
    }

    private void postFollowTag(List<TrackDevice> devices) {
        post(() -> refreshFollowTag(devices));
    }

    private void refreshFollowTag(List<TrackDevice> devices) {
        showFollowTag(devices);
    }

    public final void checkOpenFindGuide(List<DeviceWithComponent> allDevicesList) {
        // A null or empty list, or a released view, hides the guide right away, on the calling
        // thread. Otherwise visibility waits for the background result.
        if (allDevicesList == null || allDevicesList.isEmpty() || executor.isShutdown()) {
            findGuideTitleView.setVisibility(GONE);
            return;
        }

        // The status lookup runs on the background thread; its result returns through mainHandler.
        executor.execute(() -> updateOpenFindGuide(allDevicesList));
    }

    public final void updateOpenFindGuide(List<DeviceWithComponent> list) {
        FindDeviceStatusManagerInternal statusManager = FindDeviceStatusManagerInternal.get(getContext());
        boolean open = statusManager.isOpen();
        // The guide needs more than one device and find turned off. One device hides it whatever
        // the status; two devices with find off show it.
        boolean showGuide = list.size() > 1 && !open;

        // The description is formatted here, off the main thread, so the UI callback only applies
        // text.
        String desc = String.format(getContext().getString(FindDeviceResources.StringRes.open_find_device_desc), AppConstants.DEVICE_NAME);
        mainHandler.post(() -> showOpenFindGuide(showGuide, desc));
    }

    public final void showOpenFindGuide(boolean showGuide, String desc) {
        if (!showGuide) {
            findGuideTitleView.setVisibility(GONE);
            return;
        }
        // Texts, colour and click listener are set each time the guide is shown, not once at
        // setup.
        findGuideTitleView.setVisibility(VISIBLE);
        openFindGuideDesc.setText(desc);
        openFindGuideTitle.setText(FindDeviceResources.StringRes.open_find_device_title);
        openFindGuideAction.setText(FindDeviceResources.StringRes.open_find_device_action);
        openFindGuideAction.setTextColor(getResources().getColor(FindDeviceResources.Color2.app_blue_primary));

        openFindGuideAction.setOnClickListener(this::onOpenFindGuideClick);
    }

    public final void onOpenFindGuideClick(View view) {
        // The extra asks the status screen to start the open-find action itself.
        Intent intent = new Intent(getContext(), FindDeviceStatusActivity.class);
        intent.putExtra("extra_auto_action", "open_find");
        getContext().startActivity(intent);
    }

    public final void checkOfflineFindGuideVisibility(List<DeviceWithComponent> allDevicesList) {
        // Device-protected storage can be read before the user unlocks the device. The dismissed
        // flag is checked first, so a dismissed guide never starts background work.
        SharedPreferences prefs = getContext().createDeviceProtectedStorageContext().getSharedPreferences(OFFLINE_FIND_GUIDE_PREF, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_GUIDE_SHOWN, false)) {
            offlineFindGuideView.setVisibility(GONE);
            return;
        }

        // A released view has shut its executor down, so nothing more is queued on it.
        if (allDevicesList == null || allDevicesList.isEmpty() || executor.isShutdown()) {
            offlineFindGuideView.setVisibility(GONE);
            return;
        }

        executor.execute(() -> checkOfflineFindGuide(allDevicesList, prefs));
    }

    public final void checkOfflineFindGuide(List<DeviceWithComponent> list, SharedPreferences prefs) {
        boolean flag = false;
        // The loop stops at the first device that supports offline find, belongs to the signed-in
        // account, and finds offline find disabled in local settings.
        for (var device : list) {
            if (supportsOfflineFind(device) && isCurrentUserDevice(device) && !OfflineFindSettings.isOfflineFindEnabled(getContext())) {
                flag = true;
                break;
            }
        }

        // The guide is suppressed whenever the current server region is China, even if a device
        // qualifies.
        boolean isCn = ServerRegions.isChina(ServerRegionFacade.getCurrentServer(getContext()));
        boolean showGuide = !isCn && flag;
        mainHandler.post(() -> showOfflineFindGuide(showGuide, prefs));
    }

    public final boolean supportsOfflineFind(DeviceWithComponent deviceWithComponent) {
        var supportCmds = deviceWithComponent.getDevice().getSupportCommand();
        // A null command list is logged and counts as unsupported, the same as an empty one.
        if (supportCmds == null) {
            Logger.logMessage("support cmd is null");
            return false;
        }
        for (var cmd : supportCmds) {
            if (cmd == FindDeviceEnums.CommandType.OFFLINE_ENABLE.getCode()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isCurrentUserDevice(DeviceWithComponent deviceWithComponent) {
        // A device belongs to the current user only when its user id equals the signed-in account
        // name.
        return deviceWithComponent.getDevice().getUserId().equals(AccountHelper.getAccountName(getContext()));
    }

    public final void showOfflineFindGuide(boolean showGuide, SharedPreferences prefs) {
        // The live list is checked again on the main thread because it may have been cleared while
        // the background check ran, and an empty list overrides the background result.
        if (getAllDeviceList().isEmpty()) {
            offlineFindGuideView.setVisibility(GONE);
            return;
        }
        if (showGuide) {
            offlineFindGuideView.setVisibility(VISIBLE);
        } else {
            offlineFindGuideView.setVisibility(GONE);
        }
        // Both listeners are bound even when the guide is hidden, so they are ready once it is
        // shown.
        offlineFindGuideTitle.setOnClickListener(this::onOfflineFindGuideClick);
        offlineFindGuideInfo.setOnClickListener((v) -> onOfflineGuideDismissed(prefs, v));
    }

    public final void onOfflineFindGuideClick(View view) {
        // Without a network connection only a toast is shown and the listener is not called; with
        // no listener set, the click does nothing.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), FindDeviceResources.StringRes.no_wifi, Toast.LENGTH_SHORT).show();
            return;
        }
        if (offlineFindGuideListener != null) {
            offlineFindGuideListener.onClick();
        }
    }

    public final void onOfflineGuideDismissed(SharedPreferences prefs, View v) {
        offlineFindGuideView.setVisibility(GONE);
        // apply writes the flag asynchronously; from then on, each visibility check stops at the
        // preference and hides the guide.
        prefs.edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
    }

    public void setOnOfflineFindGuideClickListener(OnOfflineFindGuideClickListener listener) {
        this.offlineFindGuideListener = listener;
    }

    public void refreshDevices() {
        // Passes the live list rather than a snapshot. Both checks go to the same single thread,
        // so the offline check runs before the open-find check.
        List<DeviceWithComponent> allDevices = getAllDeviceList();
        checkOfflineFindGuideVisibility(allDevices);
        checkOpenFindGuide(allDevices);
    }

    /**
     * Set through setOnOfflineFindGuideClickListener and called only when the offline-find guide
     * title is clicked with a network connection.
     */
    public interface OnOfflineFindGuideClickListener {
        void onClick();
    }
}
