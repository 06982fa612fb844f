/*
 * Shows a detail panel for one shared family member and lets the user toggle location sharing,
 * refresh, open a route on a map or remove the member. setFamilyInfo stores the ShareInfo and runs
 * the bind sequence: inflate a control card chosen by font and language, look up views, render
 * share state, location text, route card and distance, then attach click handlers. While attached,
 * the view registers with SharedMemberBusiness, so member list updates replace familyInfo and
 * redraw the location on the UI thread. Detaching unregisters and stops any refresh spin. Removal
 * runs on an AsyncTask, refresh goes through RefreshBusiness, and results reach the host through
 * DetailListener.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.device.SelfDeviceLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HaversineDistance;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.refresh.RefreshBusiness;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.protocol.DataParserKt;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import app.device.common.AccountHelper;
import app.device.common.AddressUtil;
import navigation.MapNavigator;
import app.device.common.TimeUtils;

import account.auth.CloudApi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.IStateStyle;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.ViewProperty;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.cardview.HyperCardView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import app.bluetooth.AppPrefs;
import app.stat.StatTracker;
import app.proxy.Logger;

import display.StyleUtils;

public class FindFamilyMemberDetailView extends FrameLayout {

    public static final String TAG = "FindFamilyMemberDetailView";

    public View controlCard;
    /**
     * True from startRefreshAnimation until finishRefresh. onRefreshClicked uses it to ignore taps
     * while a refresh is running.
     */
    public boolean refreshing = false;
    public ImageView refreshButton;
    public TextView nameText;
    public HyperCardView routeContainer;
    public SlidingSwitchCompat shareSwitch;
    public HyperCardView shareLocationContainer;
    public HyperCardView removeMemberContainer;

    public ImageView closeImage;
    public TextView shareLocationText;
    public TextView noShareLocationText;
    public TextView locationText;
    public TextView timeText;
    public TextView navigationTipText;

    /**
     * The member currently shown. It is replaced by setFamilyInfo and by mMemberUpdateListener
     * when a newer entry with the same user id arrives. Most rendering methods dereference it, so
     * they must run only after a non-null value was set.
     */
    public ShareInfo familyInfo;
    public AlertDialog dialog;
    public DetailListener listener;

    public final Context context;

    /**
     * Compared against the member's share fields and sent as the new share value in
     * updateMemberDetail.
     */
    public static final String VALUE_ON = "on";
    public static final String VALUE_OFF = "off";

    public static final float HALF_ALPHA = 0.5f;
    public static final float FULL_ALPHA = 1.0f;
    public SharedMemberBusiness.UpdateCallback mUpdateCallback;

    /**
     * The order matters. The card must be inflated before bindViews looks up views. Views must be
     * bound before refreshDetailInfo writes into them. Listeners go on last, once every target
     * view exists.
     */
    public final void bindFamilyInfo() {
        inflateControlCard();
        bindViews();
        refreshDetailInfo(familyInfo.getAddress(), familyInfo.getInfoTime());
        setupListeners();
    }
    public final void inflateControlCard() {
        FrameLayout container = findViewById(R.id.control_card_container_share);
        // Clearing first keeps repeated setFamilyInfo calls from stacking a second card in the
        // container.
        container.removeAllViews();
        int layout = DeviceExtensionsKt.isDefaultFontAndChinese(getContext()) ? R.layout.share_detail_control_card_compact : R.layout.share_detail_control_card_standard;
        // With a non-null root, View.inflate attaches the layout and returns the root, so
        // controlCard holds the container rather than the card's own top view.
        controlCard = View.inflate(getContext(), layout, container);
    }

    public final void bindViews() {
        nameText = findViewById(R.id.text_name);
        refreshButton = findViewById(R.id.refresh_button);
        locationText = findViewById(R.id.text_location);
        timeText = findViewById(R.id.text_time);
        routeContainer = findViewById(R.id.route_container);
        shareSwitch = findViewById(R.id.switch_share_location);
        shareLocationText = findViewById(R.id.share_location);
        shareLocationContainer = findViewById(R.id.share_location_container);
        noShareLocationText = findViewById(R.id.no_open_share_location);
        closeImage = findViewById(R.id.image_close);
        removeMemberContainer = findViewById(R.id.remove_member);
        navigationTipText = findViewById(R.id.tv_navigation_tip);

        nameText.setText(familyInfo.getNickname());
        Folme.useAt(closeImage).touch().setTint(0.06f, 0.0f, 0.0f, 0.0f)
                .handleTouchOf(closeImage);
        // Attached here so user toggles report changes. updateShareSwitchState detaches and
        // reattaches this same listener around programmatic changes.
        shareSwitch.setOnCheckedChangeListener(switchCheckedListener);
        applyNotSupportedCardColors();
    }

    public final void applyNotSupportedCardColors() {
        // The fallback background is applied only when hyper material is unsupported. Otherwise
        // the cards keep their layout-defined colour.
        if (!StyleUtils.isHyperMaterialSupported()) {
            routeContainer.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            shareLocationContainer.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
            removeMemberContainer.setCardBackgroundColor(getResources().getColor(R.color.hyper_card_not_support_material_bg));
        }
    }

    public FindFamilyMemberDetailView(@NonNull Context context) {
        this(context, null);
    }
    public FindFamilyMemberDetailView(@NonNull Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Both shorter constructors chain here, so every instance inflates the outer layout at
     * creation. The member-specific card comes later, in setFamilyInfo.
     */
    public FindFamilyMemberDetailView(@NonNull Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        this.context = context;
        inflateLayout();
    }

    public final void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_find_family_member_detail, this, true);
    }

    /**
     * A null argument is ignored and leaves any previously bound member on screen.
     */
    public void setFamilyInfo(ShareInfo info) {
        if (info != null) {
            familyInfo = info;
            bindFamilyInfo();
        }
    }

    public void setFindFamilyMemberDetailViewListener(DetailListener listener) {
        this.listener = listener;
    }

    public final void setupListeners() {
        closeImage.setOnClickListener(this::onCloseClicked);
        removeMemberContainer.setOnClickListener(this::onRemoveMemberClicked);
        refreshButton.setOnClickListener(this::onRefreshClicked);
        closeImage.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getContext().getString(R.string.find_device_status_guide_close_phone_find__button_confirm));
                info.setClassName(Button.class.getName());
            }
        });
        refreshButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getContext().getString(R.string.try_again_refresh));
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Finds the entry in the business list whose user id matches the shown member and swaps it
     * into familyInfo. If no entry matches, the old value stays. The redraw is posted because the
     * text views must be touched on the view's thread.
     */
    public final SharedMemberBusiness.SharedMemberUpdateListener mMemberUpdateListener = new SharedMemberBusiness.SharedMemberUpdateListener() {
        @Override
        public void onUpdate() {
            // 查找对应的 ShareInfo
            List<ShareInfo> members = SharedMemberBusiness.getInstance().getMemberList();
            if (familyInfo != null && members != null) {
                for (ShareInfo member : members) {
                    if (member.getUserId().equals(familyInfo.getUserId())) {
                        familyInfo = member;
                        break;
                    }
                }
            }
            post(() -> {
                if (familyInfo != null) {
                    updateLocationDisplay(familyInfo.getAddress(), familyInfo.getInfoTime());
                }
            });
        }
        @Override
        public void onError(ErrorEvent errorEvent) {
            Logger.log("happen onError");
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While attached, this view is the one extra detail listener. onDetachedFromWindow sets it
        // back to null.
        SharedMemberBusiness.getInstance().setExtraDetailListener(mMemberUpdateListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SharedMemberBusiness.getInstance().setExtraDetailListener(null);
        // Passing null stops the spin and restores the icon without sending a detail update to the
        // host.
        finishRefresh(null);
        RefreshBusiness.getInstance().clearDeviceListener();
    }

    /**
     * updateShareState runs first because updateLocationDisplay reads shareSwitch.isChecked() to
     * pick its message. The distance uses familyInfo's own address, not the address argument.
     */
    public final void refreshDetailInfo(@Nullable String address, @Nullable Long infoTime) {
        updateShareState();
        updateLocationDisplay(address, infoTime);
        updateRouteState();
        updateDistance(familyInfo.getAddress());
    }
    /**
     * There are three outcomes. If the other side shares ("on"), the address and time are shown.
     * If the switch is on and the user's own sharing preference is enabled, a message says the
     * other side can still view the user's location. In every other case a plain not-shared
     * message appears.
     */
    public final void updateLocationDisplay(String address, Long infoTime) {
        String gettingLocation = familyInfo.getShareLocationFromOther();
        boolean location = AppPrefs.getUserShareLocationStatus(context, AccountHelper.getAccountName(context));
        //得到了位置信息，显示位置信息
        if (VALUE_ON.equals(gettingLocation)) {
            showSharedLocation(address, infoTime);
        } else {
            //我开启了共享位置并且给对方开启了共享
            if (shareSwitch.isChecked() && location) {
                setLocationNotSharedState(R.string.location_not_shared_can_view_yours);
            } else {
                setLocationNotSharedState(R.string.location_not_shared);
            }
        }
    }


    public final void showSharedLocation(String address, Long infoTime) {
        // A null or empty address falls back to the cannot-find message, which also hides the time
        // line.
        if (address == null || address.isEmpty()) {
           setLocationNotSharedState(R.string.cannot_found_location);
        } else {
            locationText.setText(address);
            locationText.setTextColor(getResources().getColor(R.color.device_detail_info_text_color));
            timeText.setVisibility(VISIBLE);
            timeText.setText(TimeUtils.formatTimeAgo(infoTime));
        }
    }

    /**
     * Besides showing the message and hiding the time, this reports an exposure whose page_status
     * is the exact text now displayed. Nothing is reported when that text is empty.
     */
    private void setLocationNotSharedState(int string) {
        locationText.setText(getResources().getString(string));
        timeText.setVisibility(GONE);

        Map<String, Object> params = new HashMap<>();
        CharSequence pageStatus = (locationText != null && locationText.getText() != null) ? locationText.getText() : "";
        if (pageStatus == null || pageStatus.toString().isEmpty()) {
            Logger.log("pageStatus is empty, skip expose");
            return;
        }
        params.put("page_status", pageStatus.toString());
        Logger.log("happen onAttachedToWindow" + params);
        StatTracker.getInstance().trackExpose("expose_detail_page", params);
    }
    public final void updateRouteState() {
        // Only a plausible fix enables the route card. Its click handler captures the GPS list
        // parsed at this moment, so a later change to familyInfo is not seen until this runs
        // again.
        if (isValidCoordinate(familyInfo.getLatitude(), familyInfo.getLongitude())) {
            enableRouteCard();
            List<GpsInfo> gpsInfoList = DataParserKt.parseGpsInfoListFromLocationList(familyInfo.getLocationList());
            routeContainer.setOnClickListener(view -> onRouteClicked(gpsInfoList, view));
        } else {
            disableRouteCard();
            routeContainer.setOnClickListener(null);
        }
    }

    /**
     * Both values must be present, non-zero and within ±90 latitude and ±180 longitude. For
     * example, (45.0, 120.0) passes, while (0.0, 120.0) and (95.0, 10.0) fail.
     */
    public static boolean isValidCoordinate(Double lat, Double lng) {
        return lat != null && lng != null
                && lat != 0.0 && lng != 0.0
                && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    public final void updateShareState() {
        // The switch reflects whether the current user shares with this member. Separately, the
        // account-wide sharing preference controls whether the switch is usable and whether the
        // hint is shown.
        boolean isShareLocationToMe = VALUE_ON.equals(familyInfo.getShareLocationToOther());
        Logger.log("mFamilyInfo.getShareLocationToOther()" + familyInfo.getShareLocationToOther());
        boolean location = AppPrefs.getUserShareLocationStatus(context, AccountHelper.getAccountName(context));
        noShareLocationText.setVisibility(location ? GONE : VISIBLE);
        updateShareSwitchState(location, isShareLocationToMe);
    }

    public final CompoundButton.OnCheckedChangeListener switchCheckedListener = this::onShareSwitchChanged;

    /**
     * Every user toggle logs a click, shows a blocking progress dialog and sends "on" or "off" for
     * this member. The progress dialog and the requested state go to ShareUpdateCallback along
     * with this view.
     */
    public final void onShareSwitchChanged(CompoundButton button, boolean isChecked) {
        Logger.log("happen isChecked" + isChecked);
        Map<String, Object> params = new HashMap<>();
        params.put("after_click_switch_status", isChecked ? R.string.brivator_find_device_close_alert_positive : R.string.tab_mine_close_share_location_dialog_button_remove);
        StatTracker.getInstance().trackClick("click_share_my_location_switch", params);
        ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage(getContext().getString(R.string.updating_share_location));
        progress.show();

        SharedMemberBusiness.getInstance().updateMemberDetail(familyInfo.getUserId(), isChecked ? VALUE_ON : VALUE_OFF,
                new ShareUpdateCallback(this, progress, isChecked));
    }

    /**
     * These static accessors hand the view's context, switch, listener, location text and location
     * redraw to code holding only a reference to the view.
     */
    public static void updateLocationFor(FindFamilyMemberDetailView detailView, String address, Long infoTime) {
        detailView.updateLocationDisplay(address, infoTime);
    }

    public static Context getViewContext(FindFamilyMemberDetailView detailView) {
        return detailView.context;
    }

    public static SlidingSwitchCompat getShareSwitch(FindFamilyMemberDetailView detailView) {
        return detailView.shareSwitch;
    }

    public static CompoundButton.OnCheckedChangeListener getSwitchCheckedListener(FindFamilyMemberDetailView detailView) {
        return detailView.switchCheckedListener;
    }

    public static TextView getLocationText(FindFamilyMemberDetailView detailView) {
        return detailView.locationText;
    }

    /**
     * The listener is removed before setChecked so a programmatic change does not trigger
     * onShareSwitchChanged, which would send an update and show a progress dialog. It is then
     * restored. When the account preference is off, both the container and the switch stop taking
     * input.
     */
    public final void updateShareSwitchState(boolean location, boolean isChecked) {
        shareLocationContainer.setClickable(location);
        shareSwitch.setOnCheckedChangeListener(null);
        shareSwitch.setEnabled(location);
        shareSwitch.setClickable(location);
        shareSwitch.setChecked(isChecked);
        shareSwitch.setOnCheckedChangeListener(switchCheckedListener);
    }

    public final void onCloseClicked(View view) {
        // Asks the host to hide the panel. A listener must have been set before the close icon is
        // tapped.
        listener.onPanelVisibilityChanged(false);
    }
    public final void onRemoveMemberClicked(View view) {
        showRemoveMemberDialog();
    }

    public final void showRemoveMemberDialog() {
        StatTracker.getInstance().trackClick("click_remove_member", null);
        // The dialog cannot be cancelled, so it closes only through one of its two buttons, and
        // each button clears the dialog field.
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.brivator_find_device_remove_member_alert_title)
                .setMessage(R.string.brivator_find_device_remove_member_alert_content)
                .setCancelable(false)
                .setPositiveButton(R.string.brivator_find_device_remove_member_alert_positive, this::onRemoveConfirmed)
                .setNegativeButton(R.string.brivator_find_device_remove_member_alert_negative, this::onRemoveCancelled)
                .create();
        dialog.show();
    }

    public final void onRemoveConfirmed(DialogInterface dialog, int which) {
        this.dialog = null;
        // The removal runs in the background. The stored dialog reference is dropped before the
        // task starts.
        new RemoveMemberTask(context).execute();
    }
    public final void onRemoveCancelled(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        this.dialog = null;
    }


    /**
     * An inner class, so it reads the outer familyInfo and listener when it runs. A blocking
     * progress dialog is created in the constructor and shown before the background work starts.
     */
    public class RemoveMemberTask extends AsyncTask<Void, Void, Exception> {
        public final Context mContext;
        public final ProgressDialog dialog;

        public RemoveMemberTask(Context context) {
            mContext = context;
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.removing_member));
        }

        @Override
        public void onPreExecute() {
            dialog.show();
        }

        @Override
        public Exception doInBackground(Void... voids) {
            try {
                //根据设备类型获取对应的 CloudApi
                CloudApi cloudApi = CloudApi.create(mContext, DeviceTypeBasedFactory.getDeviceCredentialManager(mContext));
                cloudApi.removeShareUser(familyInfo.getUserId());
                SharedMemberBusiness.getInstance().removeMember(familyInfo.getUserId());
            } catch (Exception e) {
                Log.e(TAG, "Remove member failed", e);
                return e;
            }
            return null;
        }

        @Override
        public void onPostExecute(Exception exception) {
            // The isShowing check avoids dismissing a dialog that is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            String message;
            if (exception == null) {
                message = mContext.getString(R.string.remove_member_success, familyInfo.getNickname());
                StatTracker.getInstance().trackExpose("expose_remove_success_toast", null);
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                toast.setText(message);
                toast.show();
            } else {
                Toast toast = Toast.makeText(mContext, R.string.remove_member_failed, Toast.LENGTH_LONG);
                toast.setText(R.string.remove_member_failed);
                toast.show();
            }
            // The host is notified after both success and failure.
            getListener(FindFamilyMemberDetailView.this).onPanelVisibilityChanged(true);
        }
    }

    public static DetailListener getListener(FindFamilyMemberDetailView detailView) {
        return detailView.listener;
    }

    /**
     * The refresh callback may arrive off the UI thread, so handling is posted to the view. The
     * device argument is not used here.
     */
    public final void onRefreshResult(FDevice device, ShareInfo updatedShare) {
        post(() -> onDeviceRefreshed(updatedShare));
    }

    public final void onDeviceRefreshed(ShareInfo updatedFamilyInfo) {
        finishRefresh(updatedFamilyInfo);
    }

    public final void onRefreshClicked(View v) {
        // This guard prevents a second refresh request while one is already spinning, and also
        // prevents a request when no member is bound.
        if (familyInfo != null && !refreshing) {
            RefreshBusiness.getInstance().refreshFamilyDetail(familyInfo, this::onRefreshResult);
            startRefreshAnimation();
        }
    }

    public final void onRouteClicked(List<GpsInfo> gpsInfoList, View v) {
        StatTracker.getInstance().trackClick("click_route_on_detail", null);
        // The route list is the one captured when updateRouteState last enabled the card.
        MapNavigator.openMap(context, gpsInfoList, familyInfo.getNickname(), 2, null);
    }

    public final void startRefreshAnimation() {
        refreshing = true;
        refreshButton.setImageResource(R.drawable.refresh_pressed_forbid);
        IStateStyle animator = Folme.use(refreshButton).state();
        // The target is 3,600,000 degrees (10,000 turns), cast to int. The button keeps rotating
        // until finishRefresh calls Folme.clean on it and restores the normal icon.
        float degree = 360f * 10000;
        animator.setEase(FolmeEase.linear(0x989680), new FloatProperty[0])
                .to(ViewProperty.ROTATION, (int) degree);
    }

    /**
     * Resets the refresh UI even if bindViews never ran, because of the null check on the button.
     * A non-null result is forwarded to the host through onDetailUpdated.
     */
    public final void finishRefresh(ShareInfo updatedFamilyInfo) {
        refreshing = false;
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.refresh_selector);
            Folme.clean(refreshButton);
        }
        if (updatedFamilyInfo != null) {
            if (mMemberUpdateListener != null) {
                listener.onDetailUpdated(updatedFamilyInfo);
            }
        }
    }

    public final void updateDistance(String address) {
        LocationResult currentDeviceLatLng = SelfDeviceLocationBusiness.getInstance().getLocation();
        // The tip is hidden when this device has no location, when the address is null, or when
        // the address is one of the placeholder strings. The address itself is only checked, never
        // used for the distance.
        if (currentDeviceLatLng == null || address == null || !isKnownAddress(address)) {
            navigationTipText.setText("");
            navigationTipText.setVisibility(View.GONE);
            return;
        }

        // The matching GPS point is chosen from the member's location history against this
        // device's coordinate. A null match hides the tip.
        GpsInfo gpsInfo = AddressUtil.findGpsInfo(
                DataParserKt.parseGpsInfoListFromLocationList(familyInfo.getLocationList()),
                currentDeviceLatLng.coordinate);

        if (gpsInfo == null) {
            navigationTipText.setText("");
            navigationTipText.setVisibility(View.GONE);
            return;
        }

        double distance = HaversineDistance.calculateDistance(
                currentDeviceLatLng.lat,
                currentDeviceLatLng.lng,
                gpsInfo.getLatitude(),
                gpsInfo.getLongitude()
        );

        Logger.log("updateDeviceDistance distance:" + distance);

        // Values below 1 are multiplied by 1000 for the _m plural. For example, 0.35 becomes 350
        // and is shown with that plural, while 0.015 becomes 15, which is under NEARBY_METERS, so
        // the nearby text replaces it.
        if (distance < 1) {
            int distanceDecimeters = (int) (distance * 1000);
            String formatted = getResources().getQuantityString(
                    R.plurals.find_device_detail_distance_range_m,
                    distanceDecimeters,
                    distanceDecimeters);
            if (distanceDecimeters < NEARBY_METERS) {
                navigationTipText.setText(R.string.find_device_detail_nearby);
            } else {
                navigationTipText.setText(formatted);
            }

        } else {
            // Values of 1 or more keep one decimal place, rounded half-up. For example, 12.34
            // shows as "12.3", with the plural chosen by the truncated value 12, and 3.0 shows as
            // "3".
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String formatValue = df.format(distance);
            String formatted = getResources().getQuantityString(
                    R.plurals.find_device_detail_distance_range_km,
                    (int) distance,
                    formatValue);
            navigationTipText.setText(formatted);
        }

        navigationTipText.setVisibility(View.VISIBLE);
    }

    public static final int NEARBY_METERS = 20;

    public final boolean isKnownAddress(String address) {
        // Both comparisons use the localized placeholder strings, so a real address matching
        // either text is treated as unknown.
        return !address.equals(getContext().getString(R.string.unknown_location))
                && !address.equals(getContext().getString(R.string.cannot_found_location));
    }
    /**
     * A disabled route card is dimmed to 40% opacity. enableRouteCard restores full opacity.
     */
    public final void disableRouteCard() {
        routeContainer.setEnabled(false);
        routeContainer.setAlpha(0.4F);
    }

    public final void enableRouteCard() {
        routeContainer.setEnabled(true);
        routeContainer.setAlpha(1.0F);
    }
    /**
     * Receives close requests (false), a show request after a removal attempt (true), and
     * refreshed member data from finishRefresh.
     */
    public interface DetailListener {
        void onPanelVisibilityChanged(boolean visible);

        void onDetailUpdated(ShareInfo shareInfo);
    }
}
