package com.xiaomi.finddevice.ui.devicelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.MiTagCallbackHelper;
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LostModeExecutionStatus;
import com.xiaomi.finddevice.protocol.WipeExecutionStatus;
import com.xiaomi.finddevice.ui.FindDragContextView;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.cardview.HyperCardView;

import app.bluetooth.AppPrefs;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.FindDeviceEnums;

import app.proxy.Logger;

import app.device.common.AccountHelper;
import app.device.common.DeviceChannel;
import devicepair.state.LyrDeviceStateManager;
import app.stat.StatTracker;
import display.ScreenUtils;

/**
 * Detail panel for one device. It wires the card clicks, shows the remove, erase, lock and
 * SMS-locate dialogs, and listens for accessory close broadcasts. It also implements
 * NoiseStateListener.
 */
public class FindDeviceDetailView extends FindDragContextView
    implements NoiseStateListener {
    public static final String TAG = "FindDeviceDetailView";

    /** 一天的毫秒数 */
    public static final long TIME_ONE_DAY = 24 * 3600 * 1000;

    /** 短信定位开始后延时发送的消息 */
    public static final int MSG_LOCATING_FAILED = 1;

    public final int cardPaddingRight;
    public final int cardPaddingBottom;
    public final int cornerRadius;

    public LinearLayout mControlContainer;
    public View mControlCard;
    public TextView mDeviceName;
    public ImageView mBatteryIcon;
    public TextView mAddressText;
    public TextView mAddressText2;

    public TextView mStatusText;
    public HyperCardView mNoiseCard;
    public TextView mInfoText;
    public View mActionView;
    public HyperCardView mClearDataCard2;
    public HyperCardView mLocationCard;
    public View mCloseButton;
    public ImageView mRefreshIcon;
    public TextView mNavigateText;
    public TextView mNavigationLabel;
    public ImageView mNavigationIcon;
    public ProgressBar mLocatingProgress;
    public DeviceActionListener mActionCallback;
    public TextView mExceptionRemove;
    public TextView mLockButton;
    public View mMessageLocationView;
    public View mCloseSendMessageButton;
    public View mCloseMessageButton;
    public List<String> mSentMessageFids;
    public TextView mEraseLink;
    public View mLostModeButton;
    public LinearLayout mActionLayout;
    public View mDivider2;
    public View mOtaX;
    public View mDivider;
    public View mActionSectionView;
    public ProgressDialog mProgressDialog;

    public final Handler mHandler;
    public DeviceWithComponent mDeviceWithComponent;

    public BroadcastReceiver mCloseAccessoryFindReceiver;

    public final void inflateControlCard() {
        FrameLayout container = (FrameLayout) findViewById(R.id.control_card_container);
        container.removeAllViews();
        // Picks the compact card when DeviceExtensionsKt reports the default font and Chinese, and
        // the standard card otherwise. Old children are removed first so that cards don't stack on
        // re-inflate.
        int layoutId = DeviceExtensionsKt.isDefaultFontAndChinese(getContext())
                ? R.layout.device_detail_control_card_compact
                : R.layout.device_detail_control_card_standard;
        mControlCard = View.inflate(getContext(), layoutId, container);
    }

    public final void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only calling setLayoutParams when the height actually changes avoids a fresh layout
        // request on every pass. Views without layout params are left alone.
        if (layoutParams != null && layoutParams.height != height) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    public final void bindClickListeners() {
        mDeviceName.setOnClickListener(this::onExpandClick);
        mActionView.setOnClickListener(this::onHideTipClick);
        mNoiseCard.setOnClickListener(this::onPlaySoundCardClick);
        mCloseMessageButton.setOnClickListener(this::onRingClick);
        mCloseButton.setOnClickListener(this::onBackViewClick);
        mRefreshIcon.setOnClickListener(this::onRefreshClick);
        mMessageLocationView.setOnClickListener((this::onSendMessageRootClick));
        mCloseSendMessageButton.setOnClickListener(this::onCloseSendMessageClick);
        mLostModeButton.setOnClickListener(this::onLostModeClick);
        mActionLayout.setOnClickListener(this::onClearDataClick);
        mActionSectionView.setOnClickListener(this::onEraseClick);
        mEraseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while busy, the same as the other click handlers.
                if (isBusy()) {
                    return;
                }
                if (mActionCallback != null) {
                    // Throws if mDeviceWithComponent is null at the time of the click.
                    mActionCallback.onDetailRefresh(mDeviceWithComponent.getDevice());
                }
            }
        });
        mDivider2.setOnClickListener(this::onNotificationSettingClick);
        mOtaX.setOnClickListener(this::onOnlineNotifyClick);
        mLockButton.setOnClickListener(this::onLockClick);
        mExceptionRemove.setOnClickListener(this::onLocateClick);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always returns false, so parent scrolling and drag logic never treat this view as
        // vertically scrollable.
        return false;
    }

    /**
     * Closes the detail panel when a broadcast carries the same mac as the shown accessory. Every
     * null or mismatched step logs and returns without acting.
     */
    public final void initCloseAccessoryReceiver() {
        mCloseAccessoryFindReceiver = new BroadcastReceiver() {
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

                if (mDeviceWithComponent == null
                    || mDeviceWithComponent.getDevice() == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: deviceWithComponent or device is null");
                    return;
                }

                AccessoryDeviceInfo accessoryInfo = mDeviceWithComponent.getDevice().getAccessoryDeviceInfo();
                if (accessoryInfo == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: accessoryInfo is null");
                    return;
                }

                String targetMac = accessoryInfo.getMac();
                if (targetMac == null) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: targetMac is null");
                    return;
                }

                // The match is exact and case-sensitive. If the two sources differ in letter case,
                // nothing happens.
                if (mac.equals(targetMac)) {
                    Logger.warn(TAG, "PCF_onReceive CloseAccessoryFindReceiver: mac=" + mac +
                        ", device=" + mDeviceWithComponent);
                    if (mActionCallback != null) {
                        mActionCallback.onDetailToggle(true, true);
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
     * Requires an iPhone device whose recorded connect DID equals this phone's non-empty trusted
     * DID. On top of that, either the Lyra switch is off or find-iPhone support is reported.
     */
    public final boolean isConnectedToAppleDevice() {
        if (!DeviceExtensionsKt.isIphone(mDeviceWithComponent)) return false;

        AppleDeviceInfo appleDeviceInfo = mDeviceWithComponent.getDevice().getAppleDeviceInfo();
        String deviceLyraDid = DeviceChannel.getTrustedDeviceId(getContext());
        return appleDeviceInfo != null && !TextUtils.isEmpty(deviceLyraDid) &&
                deviceLyraDid.equals(appleDeviceInfo.getConnectDeviceLyraDid()) &&
                (!LyrDeviceStateManager.getInstance().isLyraSwitchOn() || LyrDeviceStateManager.getInstance().isSupportFindIphone());
    }

    public final void showRemoveDialog(String deviceCategory) {
        String dialogTitle, dialogMessage, confirmText, cancelText;
        // Categories with no matching branch, including null, fall through to the generic
        // IoT-device texts. Watch and band reuse the child-watch title and buttons but have their
        // own message.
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
                .g0(dialogTitle)
                .F(dialogMessage)
                .X(confirmText, (dialog, which) -> confirmRemove(deviceCategory, dialog, which))
                .K(cancelText, (dialog, which) -> cancelRemove(dialog, which))
                .n(false)
                .f()
                .show();
    }

    /**
     * Returns true only when a command list exists and has no STOP_NOISE code. A null list counts
     * as "not lacking" and is logged.
     */
    public final boolean lacksStopNoiseCommand() {
        List<Integer> commands = mDeviceWithComponent.getDevice().getSupportCommand();
        if (commands == null) {
            Logger.error("support cmd is null");
            return false;
        } else {
            for (Integer commandId : commands) {
                // Comparing an Integer with the int code unboxes it, so a null entry in the list
                // would throw here.
                if (commandId == FindDeviceEnums.CommandType.STOP_NOISE.getCode()) {
                    return false;
                }
            }

            return true;
        }
    }

    public final void showEraseResultDialog(FDevice device) {
        // Any status other than SUCCESS shows the pending icon and texts. The dialog cannot be
        // cancelled, so the user has to press the button.
        boolean success = WipeExecutionStatus.SUCCESS == device.getWipeInfo().getExecutionInfo().getStatusEnum();
        new AlertDialog.Builder(getContext())
                .x(success ? R.drawable.icon_dialog_success_status : R.drawable.icon_dialog_pending_status)
                .A(ScreenUtils.dpToPx(getContext(), 54.0F), ScreenUtils.dpToPx(getContext(), 54.0F))
                .f0(success ? R.string.erase_data_success_dialog_title : R.string.erase_data_pending_dialog_title)
                .E(success ? R.string.erase_data_success_dialog_message : R.string.erase_data_pending_dialog_message)
                .J(success ? R.string.erase_data_success_dialog_button : R.string.erase_data_pending_dialog_button, (dialog, which) -> confirmEraseResult(dialog, which))
                .n(false)
                .f()
                .show();
    }

    public final void adjustCardHeights() {
        int containerWidth = mNoiseCard.getWidth();
        // A zero width means the card has not been laid out yet. Measuring against it would give
        // useless heights, so the method does nothing until layout has happened.
        if (containerWidth <= 0) return;

        // Only these two cards are equalised with the noise card. The loop below indexes exactly
        // two entries, so the array must keep that size.
        View[] otherCards = {mLocationCard, mClearDataCard2};

        // Measuring with an exact width and an unspecified height gives the card's natural content
        // height, regardless of any height set earlier. For example, natural heights of 120, 150
        // and 90 px make all visible cards 150 px.
        mNoiseCard.measure(
                MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int noiseNaturalHeight = mNoiseCard.getMeasuredHeight();

        int otherNaturalMax = 0;
        for (int i = 0; i < 2; i++) {
            View card = otherCards[i];
            // Cards that are hidden or not yet laid out are left out of the maximum. Cards with
            // zero width are still resized below if they are visible.
            if (card.getVisibility() != View.VISIBLE || card.getWidth() <= 0) continue;
            card.measure(
                    MeasureSpec.makeMeasureSpec(card.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            otherNaturalMax = Math.max(otherNaturalMax, card.getMeasuredHeight());
        }

        // All visible cards get the tallest natural height, so they line up in one row.
        int targetHeight = Math.max(noiseNaturalHeight, otherNaturalMax);

        setViewHeight(mNoiseCard, targetHeight);
        for (View card : otherCards) {
            if (card.getVisibility() != View.VISIBLE) continue;
            setViewHeight(card, targetHeight);
        }
    }

    public final void showLocateByMessageDialog() {
        Map<String, Object> statParams = getCommonStatParam();
        new AlertDialog.Builder(getContext())
                .f0(R.string.title_location_device_by_message)
                .E(R.string.location_by_message_hit)
                .W(R.string.location_now, (dialog, which) -> sendSmsLocate(statParams, dialog, which))
                .J(R.string.find_welcome_fragment_login_account_dialog_button_cancel, (dialog, which) -> cancelLocateByMessage(statParams, dialog, which))
                .n(false)
                .f().show();
    }

    public DeviceWithComponent getDeviceWithComponent() {
        return mDeviceWithComponent;
    }

    /**
     * Runs on the main thread through postCloseFindResult. The progress dialog is dismissed first,
     * so it never stays up after either outcome.
     */
    public final void handleCloseFindResult(int op, int ret, AccessoryCloseBean bean) {
        dismissProgressDialog();
        if (MiTagCallbackHelper.closeFindParse(op, ret).executeResult) {
            // The device is deleted locally before the panel closes and the toast reads its name.
            // So DeviceNameUtils must still work on the deleted device object.
            DeviceListBusiness.getInstance().deleteDevice(mDeviceWithComponent.getDevice());
            if (mActionCallback != null) {
                mActionCallback.onDetailToggle(true, true);
            }
            Toast.makeText(getContext(),
                getContext().getString(R.string.remove_earphone_toast_success,
                    DeviceNameUtils.getDeviceNameForDevice(mDeviceWithComponent.getDevice())),
                Toast.LENGTH_SHORT).show();

            notifyAccessoryRemoved(getContext(), bean.getMac());
        } else {
            // Only the code 1003 gets a toast on failure. Other failure codes close the dialog
            // silently.
            if (ret == 1003) {
                Toast.makeText(getContext(), R.string.remove_mi_tag_toast_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void showSendMessageLocation() {
        Logger.info("showMessageLocation:");
        mMessageLocationView.setVisibility(View.VISIBLE);
    }

    public final void postCloseFindResult(AccessoryCloseBean bean, int op, int ret) {
        postToMain(() -> handleCloseFindResult(op, ret, bean));
    }

    public final void showLocatingState(long timeout) {
        setBatteryStatus(0, false, false);
        mNavigateText.setText(R.string.locating_by_message);
        mNavigateText.setTextColor(getResources().getColor(miuixres.R.color.miuix_color_black_level4));
        mBatteryIcon.setVisibility(View.GONE);
        mAddressText.setVisibility(View.GONE);
        mNavigateText.setVisibility(View.VISIBLE);
        mNavigationLabel.setTextColor(getResources().getColor(miuixres.R.color.miuix_color_black_level4));

        mNavigationIcon.setImageResource(R.drawable.navigation_gary);
        mLocatingProgress.setVisibility(View.VISIBLE);
        // Clearing the listener stops taps on the location card while SMS locating is in progress.
        mLocationCard.setOnClickListener(null);

        // The caller passes the timeout in milliseconds. Whatever handles MSG_LOCATING_FAILED on
        // mHandler runs after it unless the message is removed first.
        mHandler.sendEmptyMessageDelayed(MSG_LOCATING_FAILED, timeout);
    }

    public final void onOnlineNotifyChanged(CompoundButton ob, boolean checked) {
        if (mDeviceWithComponent != null) {
            Logger.info("onlineNotifySwitch click,fid:" + mDeviceWithComponent.getDevice().getFid() + " isChecked:" + checked);
            LostNotifyBusiness.getInstance().switchDeviceOnlineNotifyState(mDeviceWithComponent.getDevice(), checked);
        }
    }

    public final void showLockResultDialog(FDevice deviceInfo) {
        boolean success = LostModeExecutionStatus.SUCCESS == deviceInfo.getLostInfo().getExecutionInfo().getStatusEnum();
        int title = R.string.lock_success_dialog_title;
        int msg = R.string.lock_success_dialog_message;
        int btnText = R.string.lock_success_dialog_button;
        // Throws if the device type is null. For mi_tag only the success message and the button
        // change, and the pending dialog still uses btnText.
        if (deviceInfo.getDeviceType().equals("mi_tag")) {
            msg = R.string.mi_tag_lock_success_dialog_message;
            btnText = R.string.mi_tag_lock_success_dialog_button;
        }
        new AlertDialog.Builder(getContext())
                .x(success ? R.drawable.icon_dialog_success_status : R.drawable.icon_dialog_pending_status)
                .A(ScreenUtils.dpToPx(getContext(), 54.0F), ScreenUtils.dpToPx(getContext(), 100.0F))
                .f0(success ? title : R.string.lock_pending_dialog_title)
                .E(success ? msg : R.string.lock_pending_dialog_message)
                .J(btnText, (dialog, which) -> confirmLockResult(dialog, which))
                .n(false)
                .f()
                .show();
    }

    public final void onExpandClick(View v) {
        if (isBusy()) {
            return;
        }
        // Only devices shown on the "Thing" page can toggle the status line.
        if (!Objects.equals(mDeviceWithComponent.getDevice().getShowInPage(), "Thing")) {
            return;
        }

        mStatusText.setVisibility(mStatusText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public final void checkShowMessageLocation(DeviceWithComponent deviceWithComponent) {
        try {
            String onwerId = deviceWithComponent.getDevice().getUserId();
            // Throws if the device has no user id. The outer catch absorbs it, and then the
            // entry's visibility is left unchanged rather than hidden.
            if (!onwerId.equals(AccountHelper.getAccountName(Application.getCurrent()))) {
                Logger.error("showOrHideMessageLocation: not self device,hide send message");
                return;
            }

            long lastSeen = 0;
            try {
                // Reads the first location's client update time. An empty or missing list leaves
                // lastSeen at 0 instead of aborting.
                lastSeen = DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent).getLocationList().get(0).getClientUpdateTime();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
            long uploadTime = AppPrefs.getUserMessageLocationTime(Application.getCurrent(), deviceWithComponent.getDevice().getFid());

            // When lastSeen stays 0 because the location lookup failed, diff is the whole epoch
            // time. That passes the one-day test, so the entry is then gated only by online state,
            // SMS support, uploadTime < 0 and the sent list.
            long diff = System.currentTimeMillis() - lastSeen;
            // 设备离线超过一天、支持短信且之后未用短信上报过位置时，展示短信定位入口
            if (!DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent).getOnline() &&
                    deviceWithComponent.getDevice().getSupportSms() &&
                    diff > TIME_ONE_DAY &&
                    uploadTime < lastSeen &&
                    !mSentMessageFids.contains(deviceWithComponent.getDevice().getFid())) {
                showSendMessageLocation();
            } else {
                hideMessageLocation();
            }
        } catch (Exception e) {
            Logger.error("showOrHideMessageLocation error:", e);
        }
    }

    public final void onSendMessageRootClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.info("detail view sendMessageRoot click " +
                (mDeviceWithComponent == null ? "null" : mDeviceWithComponent.getDevice().getFid()));
        // Statistics are recorded even when no device is bound and no dialog is shown.
        if (mDeviceWithComponent != null) {
            showLocateByMessageDialog();
        }
        Map<String, Object> statParams = getCommonStatParam();
        statParams.put("click_element", "textView");
        StatTracker.getInstance().recordClick("click_send_message_text", statParams);
    }

    public final void showRemoveProgressDialog() {
        // Any earlier progress dialog is dismissed first, so only one stays referenced and
        // visible.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.T(getContext().getString(R.string.remove_progress_dialog));
        // Not cancellable, so it goes away only when handleCloseFindResult calls
        // dismissProgressDialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public final void onCloseSendMessageClick(View v) {
        if (isBusy()) {
            return;
        }
        Logger.info("detail view closeSendMessageLocation click " +
                (mDeviceWithComponent == null ? "null" : mDeviceWithComponent.getDevice().getFid()));
        if (mDeviceWithComponent != null) {
            hideMessageLocation();
            // Remembering the fid keeps checkShowMessageLocation from showing the entry again for
            // this device while this view's list lasts.
            mSentMessageFids.add(mDeviceWithComponent.getDevice().getFid());
        }
        Map<String, Object> statParams = getCommonStatParam();
        statParams.put("click_element", "close");
        StatTracker.getInstance().recordClick("click_send_message_text", statParams);
    }

    /** 设备操作回调 **/
    public interface DeviceActionListener {

        /**
         * This is the callback the receiver and close-result handler invoke with (true, true) to
         * close the panel after removal.
         */
        boolean onDetailToggle(boolean isRemove, boolean isEarphone);

        void onDetailAction(FDevice deviceInfo);

        void onDetailRemove(FDevice deviceInfo);

        void onDetailRefresh(FDevice deviceInfo);
    }
}
