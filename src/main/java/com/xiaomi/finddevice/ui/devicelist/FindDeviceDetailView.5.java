package com.xiaomi.finddevice.ui.devicelist;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import bottomsheet.BottomSheetModalUIHelper;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessCloseAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.protocol.BatteryInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.ui.FindDragContextView;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.preciselocation.BelsaDexFragment;
import com.xiaomi.finddevice.v2.utils.BluetoothStateHelper;

import app.bluetooth.DeviceNameUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import listener.PreciseFindCardClickListener;

import app.proxy.Logger;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.animation.Folme;
import miuix.appcompat.app.AppCompatActivity;
import miuix.cardview.HyperCardView;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import navigation.MapNavigator;

public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {

    public TextView mFindLabel;
    public TextView mDeviceStatusHintTv;
    public TextView mInfoTv;
    public TextView mInviteUserLabel;
    public HyperCardView mLocationCard;
    public HyperCardView mBelsaDexCard;
    public DeviceWithComponent mDeviceWithComponent;
    public TextView mExceptionRemoveLabel;
    public SlidingSwitchCompat mNoiseSwitch;
    public DeviceActionListener mActionCallback;
    public View mBottomView;
    public View mDivider2;
    // View 是否已绑定到环境中
    public boolean mAttached = false;
    public TextView mClearDataHintTv;
    public ImageView mRefreshIcon;
    public boolean mSoundPlaySuccess;
    public TextView mClearDataTv;
    public TextView mDistance;
    public View mTagFirmwarePanel;
    public View mWarningView;
    public TextView mWarningTv;
    public TextView mLocationTitleTv;
    public ImageView mLocationIcon;
    public int mDisplayState;
    public View mHeaderView;
    public HyperCardView mBatteryCard;
    public TextView mAddressTv;
    public TextView mStatusTv;
    public LinearLayout mTagOperationPanel;
    public HyperCardView mNoiseCard;
    public ImageView mNoiseIcon;
    public ProgressBar mLoadingBar;
    // 是否正在刷新设备状态，正在刷新状态下暂不允许点击
    public boolean mIsRefreshing;
    // TAG 是否已检查过固件版本
    public boolean mFirmwareChecked;
    public final PreciseFindCardClickListener mBelsaDexCardClickListener;

    public final void restoreCardState() {
        mLocationCard.setEnabled(true);
        mLocationIcon.setAlpha(1.0f);
        mLocationTitleTv.setAlpha(1.0f);
    }

    public final void openLocationMap(LocationInfo locationInfo, View view) {
        // Clicks are ignored while the view is busy.
        if (isBusy()) {
            return;
        }
        if (mDeviceWithComponent != null) {
            trackNovClick();
            List<GpsInfo> gpsInfoList = locationInfo.getGpsInfoTransformed();
            MapNavigator.openMap(getContext(), gpsInfoList, DeviceNameUtils.getDeviceName3(mDeviceWithComponent), 1,
                mDeviceWithComponent.getDevice());
        }
    }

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
            // Watches and bands use the Lyra proximity check, and all other devices use the
            // generic component check, so the nearby flag means different things per type.
            boolean currentCompNearby = isWatchOrBand ?
                DeviceExtensionsKt.isLyraComponentNear(device) : DeviceExtensionsKt.componentIsNear(device);
            boolean isBluetoothOpen = BluetoothStateHelper.getInstance().isEnabled();
            // The precise-find card needs Bluetooth on and either proximity or a successful ring.
            // Otherwise the ordinary location card is shown.
            boolean showLyraMode = canShowLyra && (currentCompNearby || mSoundPlaySuccess) && isBluetoothOpen;
            // TAG 靠近或响铃成功时检查固件更新
            if (isTag && !mFirmwareChecked) {
                Logger.debug("tag updateFirmwareInfo: isNear=" + currentCompNearby + " soundSuccess=" + mSoundPlaySuccess);
                if (currentCompNearby || mSoundPlaySuccess) {
                    checkFirmwareUpdate(device);
                }
            }
            Logger.info(String.format("PCF_updatePreciseCardByNear: compId=%s, fid=%s, canShowBelsaDexCard=%s, isNear=%s, soundSuccess=%s, isBluetoothOpen=%s, visible=%s",
                device.getComponentId(), fDevice.getFid(), canShowLyra,
                currentCompNearby, mSoundPlaySuccess, isBluetoothOpen, showLyraMode));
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

    public final void switchNearCard(boolean showLyraMode) {
        // Exactly one of the two cards is visible at a time. The click listener is detached when
        // the precise card is hidden, so a stale card cannot open the page.
        if (showLyraMode) {
            mBelsaDexCard.setVisibility(VISIBLE);
            mLocationCard.setVisibility(GONE);
            mBelsaDexCard.setOnClickListener(mBelsaDexCardClickListener);
        } else {
            mBelsaDexCard.setVisibility(GONE);
            mLocationCard.setVisibility(VISIBLE);
            mBelsaDexCard.setOnClickListener(null);
        }
        refreshLayoutForFont();
    }

    /**
     * The refresh callback only fires for a non-null device, but the refreshing flag and icon
     * animation are always reset, so the view never stays locked in refresh state.
     */
    public final void resetRefreshState(FDevice device) {
        if (device != null) {
            mActionCallback.onDetailRefresh(device);
        }
        mIsRefreshing = false;

        if (mRefreshIcon != null) {
            mRefreshIcon.setImageResource(R.drawable.refresh_selector);
            // Stops any running Folme animation on the icon so the refresh spin does not continue
            // after the reset.
            Folme.clean(mRefreshIcon);
        }
    }

    public final void toggleNoiseSwitch(View view) {
        if (isBusy()) {
            return;
        }
        // Only flips the switch state. The switch's own listener performs the action.
        this.mNoiseSwitch.setChecked(!mNoiseSwitch.isChecked());
    }

    public final void adjustExtraInfoLayout() {
        // 不是默认字体的时候，不运行该方法，默认字体下才运行
        if (!DeviceExtensionsKt.isDefaultFontAndChinese(getContext())) {
            return;
        }
        if (mDistance.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) mDistance.getParent();
            boolean needHideDistance = TextUtils.isEmpty(mDistance.getText());
            mDistance.setVisibility(needHideDistance ? GONE : VISIBLE);
            if (parent instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) parent;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                // With no distance text, the parent fills the height so the remaining text stays
                // vertically centred. Otherwise it wraps its content.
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

    public void onPauseFragment() {
        Logger.debug("FindDeviceDetailView", "fragmentOnPause");
        // 离开详情页，清理数据状态Listener
        EraseDataBusiness.getInstance(Application.getCurrent()).setListener(null);
        // Any BLE channel is dropped when leaving, unless a ring is in progress.
        disconnectBleChannelIfNotInNoise();
    }

    public final void showNearNotOpenToast(View view) {
        if (isBusy()) {
            return;
        }
        // Pages marked "Thing" get the thing-specific wording. getShowInPage must be non-null, or
        // equals throws.
        if (mDeviceWithComponent.getDevice().getShowInPage().equals("Thing")) {
            Toast.makeText(Application.getCurrent(), R.string.thing_is_near_need_not_open, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(Application.getCurrent(), R.string.device_is_near_need_not_open, Toast.LENGTH_SHORT).show();
        }
    }

    public final void updateBatteryWarning() {
        if (mDeviceWithComponent.getDevice().getDeviceType().equals("mi_tag")) {
            List<ComponentInfo> componentInfoList = mDeviceWithComponent.getDevice().getComponentInfo();
            // The warning only shows for a level from 0 to 10, taken from the first component. An
            // empty list, a missing battery, or a level above 10 or below 0 hides it.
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
                // The three numbers fill the numbered slots in the replace_battery string, and
                // dynamicPart fills the last one, so the string must take those four arguments in
                // that order.
                String textChange = String.format(replaceBatteryTip, tempPart, humidityPart,
                    pressurePart, dynamicPart);
                SpannableString spannableString = new SpannableString(textChange);
                // The span needs dynamicPart to appear in the formatted text. If it does not,
                // indexOf returns -1 and setSpan gets a negative start.
                int startIndex = textChange.indexOf(dynamicPart);
                int endIndex = startIndex + dynamicPart.length();
                spannableString.setSpan(
                    new ForegroundColorSpan(getContext().getColor(R.color.app_blue_primary)), startIndex,
                    endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mWarningTv.setText(spannableString);
            }

        } else {
            mDivider2.setVisibility(View.GONE);
            mStatusTv.setVisibility(View.GONE);
            mWarningView.setVisibility(View.GONE);
        }
    }

    public void refreshIfVisible() {
        // Exposure tracking and listener registration need both an attached view and a bound
        // device. Otherwise the call does nothing.
        if (mAttached && mDeviceWithComponent != null) {
            trackDetailExpose();
            registerEraseDataListener();
            updateNotifySettings();
        }
    }

    /**
     * Shows the loading bar instead of the icon while the ring connects. The tint tells the
     * activated and idle states apart.
     */
    public final void setNoiseActivated(boolean activated) {
        mNoiseCard.setActivated(activated);
        mNoiseIcon.setVisibility(GONE);
        mLoadingBar.setVisibility(VISIBLE);
        if (activated) {
            mLoadingBar.setIndeterminateTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.noise_btn_color)));
        } else {
            mLoadingBar.setIndeterminateTintList(ColorStateList.valueOf(
                getContext().getColor(R.color.noising)));
        }
        mFindLabel.setText(getContext().getText(R.string.play_audio_status_connecting));
        refreshLayoutForFont();
        // 禁止按钮再次点击
        mNoiseCard.setClickable(false);
    }

    public final void updateRemoveLabels() {
        if (mDeviceWithComponent.getDevice().getDeviceType().equals("mi_tag")) {
            mTagFirmwarePanel.setVisibility(View.VISIBLE);
            mExceptionRemoveLabel.setText(R.string.remove_thing);
            mInviteUserLabel.setText(R.string.remove_thing);
            mStatusTv.setText(String.format(Locale.getDefault(),
                getContext().getString(R.string.ota_version), getFirmwareVersion()));
        } else {
            mTagFirmwarePanel.setVisibility(View.GONE);
            mExceptionRemoveLabel.setText(R.string.remove_device);
            mInviteUserLabel.setText(R.string.remove_device);
        }
    }

    /**
     * Returns the battery of the first non-null component whose id matches, or null when none
     * matches or the level is not positive. The list and the id must be non-null, or the loop or
     * equals call throws.
     */
    public final BatteryInfo findBatteryInfo(List<ComponentInfo> componentInfoList, String componentId) {
        for (ComponentInfo component : componentInfoList) {
            if (component != null && componentId.equals(component.getComponentId())) {
                BatteryInfo batteryInfo = component.getBatteryInfo();
                // A level of 0 or below counts as unknown and yields null, so pickLowerBattery
                // never picks a zero reading over a real one and callers can fall back to another
                // component.
                if (batteryInfo != null && batteryInfo.getBatteryLevel() <= 0) {
                    return null;
                }
                return batteryInfo;
            }
        }
        return null;
    }

    /**
     * Either argument may be null; a null side is skipped, and the result is null only when both
     * are null.
     */
    public final BatteryInfo pickLowerBattery(BatteryInfo first, BatteryInfo second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // On equal levels the first argument wins; for example, 40 and 25 give the 25 entry, so
        // the overview shows the weaker earbud.
        return first.getBatteryLevel() > second.getBatteryLevel() ? second : first;
    }

    public void setHeaderAlpha(float percent) {
        mHeaderView.setAlpha(percent);
        mAddressTv.setAlpha(percent);
        // At percent 1 the panel sits in place. At 0 it moves up by the full address height, for
        // example -60 for a 60 px address view, covering the faded address line.
        float percent2 = -(1 - percent) * mAddressTv.getHeight();
        mTagOperationPanel.setTranslationY(percent2);
    }

    @Nullable
    public final BatteryInfo resolveBatteryInfo(DeviceWithComponent deviceWithComponent) {
        if (DeviceExtensionsKt.isFullVersion(deviceWithComponent.getDevice())) {
            switch (deviceWithComponent.getComponentId()) {
                case "0": {
                    BatteryInfo result = pickLowerBattery(
                        findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "1"),
                        findBatteryInfo(deviceWithComponent.getDevice().getComponentInfo(), "2"));
                    // When neither earbud has a usable level (both missing or at most 0), the
                    // overview falls back to component "4", so a full-version device still shows
                    // the case battery.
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

    public final void openBelsaDexPage(AppCompatActivity appCompatActivity, int x, int y, int parentWidth) {
        if (mDeviceWithComponent == null) {
            Logger.error("FindDeviceDetailView", "openFindPrecisePage: deviceWithComponent is null");
            return;
        }
        if (appCompatActivity instanceof FindMainActivity) {
            FindMainActivity activity = (FindMainActivity) appCompatActivity;
            BottomSheetModalUIHelper bottomsheetHelper = activity.getBottomSheetHelper();
            // If the bottom sheet refuses to hide, the precise page is not opened, so the two
            // never overlap.
            if (bottomsheetHelper != null && !bottomsheetHelper.hideBottomSheet()) {
                Logger.info("FindDeviceDetailView", "PCF_ " + "belsadex hideBottomSheet false");
                return;
            }
        }

        BelsaDexFragment belsaDexFragment = BelsaDexFragment.Companion
            .getInstance(mDeviceWithComponent, x, y, parentWidth, mNoiseCard.isActivated());

        // The fragment is added over the activity content and put on the back stack, so Back
        // returns to this detail view.
        appCompatActivity.getSupportFragmentManager()
            .u()
            .b(android.R.id.content, belsaDexFragment)
            .k(null)
            .n();
    }

    public final void closeAccessoryWithCallback(AccessoryCloseBean bean) {
        // The progress dialog shows before the async close request, and the result is handled in
        // postCloseFindResult.
        showRemoveProgressDialog();
        BusinessCloseAccessory.getInstance().closeAccessoryFind(bean, (code, ext)
            -> postCloseFindResult(bean, code, ext));
    }

    @SuppressLint("SetTextI18n")
    public final void updateClearDataStatus() {
        // 根据清除数据的各种状态，页面显示动态变化
        switch (mDisplayState) {
            case 1:
                // 正常页面显示
                mDeviceStatusHintTv.setVisibility(View.GONE);
                mBatteryCard.setVisibility(View.VISIBLE);
                if (mDeviceWithComponent.getDevice().isPadOrPhone()) {
                    mBottomView.setVisibility(View.VISIBLE);
                } else {
                    mBottomView.setVisibility(View.GONE);
                }
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                mClearDataHintTv.setVisibility(View.GONE);
                mClearDataTv.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                break;
            case 2:
                // 已开启丢失模式，展示开启时间
                mDeviceStatusHintTv.setVisibility(View.GONE);
                mBatteryCard.setVisibility(View.VISIBLE);
                if (mDeviceWithComponent.getDevice().isPadOrPhone()) {
                    mBottomView.setVisibility(View.VISIBLE);
                } else {
                    mBottomView.setVisibility(View.GONE);
                }
                String time = getContext().getResources().
                    getString(R.string.has_open_lost_mode_on);
                // Needs lost info with an execution record. The localised string is used as the
                // date pattern for the execution time.
                long dateMs = mDeviceWithComponent.getDevice().getLostInfo().getExecutionInfo().getExecutionTime();
                String formattedDate = new SimpleDateFormat(time, Locale.getDefault()).format(dateMs);
                mInfoTv.setText(formattedDate);
                mClearDataTv.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                mClearDataHintTv.setVisibility(View.GONE);
                break;
            case 3:
                // 设备上线后开启
                mDeviceStatusHintTv.setVisibility(View.GONE);
                mBatteryCard.setVisibility(View.VISIBLE);
                if (mDeviceWithComponent.getDevice().isPadOrPhone()) {
                    mBottomView.setVisibility(View.VISIBLE);
                } else {
                    mBottomView.setVisibility(View.GONE);
                }
                mInfoTv.setText(R.string.will_open_when_device_online);
                mClearDataTv.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                mClearDataHintTv.setVisibility(View.GONE);
                break;
            case 4:
                // 数据已清除
                mDeviceStatusHintTv.setVisibility(View.GONE);
                resetPlayControls();
                mBatteryCard.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                mAddressTv.setText(R.string.device_data_cleared);
                mAddressTv.setTextColor(getResources().getColor(R.color.device_detail_info_text_color));
                mClearDataTv.setMaxWidth((int) getContext().getResources()
                    .getDimension(R.dimen.tv_clear_data_max_width_max));
                mClearDataHintTv.setVisibility(View.GONE);
                break;
            case 5:
                // 设备上线后清除数据
                mDeviceStatusHintTv.setVisibility(View.GONE);
                resetPlayControls();
                mBatteryCard.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                mAddressTv.setText(R.string.will_clear_data_when_online);
                mAddressTv.setTextColor(getResources().getColor(miuix.preference.R.color.miuix_color_deep_red_light_level1));
                mClearDataTv.setMaxWidth((int) getContext()
                    .getResources().getDimension(R.dimen.tv_clear_data_max_width));
                mClearDataHintTv.setVisibility(View.VISIBLE);
                mClearDataHintTv.setText(R.string.detail_view_erase_data_pending_hint);
                break;
            case 6:
                // 清除数据超时
                mDeviceStatusHintTv.setVisibility(View.GONE);
                resetPlayControls();
                mBatteryCard.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                mInfoTv.setText(R.string.tab_mine_setting_find_setting_close_status);
                mAddressTv.setText(R.string.clear_data_time_out);
                mAddressTv.setTextColor(getResources().getColor(theme.R.color.miuix_color_deep_red_light_level1));
                mClearDataTv.setMaxWidth((int) getContext()
                    .getResources().getDimension(R.dimen.tv_clear_data_max_width));
                mClearDataHintTv.setVisibility(View.VISIBLE);
                mClearDataHintTv.setText(R.string.detail_view_erase_data_timeout_hint);
                break;
            default:
                break;
        }
    }

}
