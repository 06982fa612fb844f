package com.xiaomi.finddevice.ui.devicelist;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessCloseAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.AirpodsCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.CallbackResult;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.ChildWatchCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.EarphoneCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.IotDeviceCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.WipeExecutionStatus;
import com.xiaomi.finddevice.ui.FindDragContextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.device.common.AccountHelper;
import app.proxy.Logger;
import battery.MmaDeviceStateManager;
import network.NetworkUtils;
import app.stat.StatTracker;
import app.bluetooth.BluetoothUnpairHelper;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.LoginParams;

import miui.accounts.ExtraAccountManager;
import miuix.appcompat.app.ProgressDialog;
import miuix.cardview.HyperCardView;

// Detail view of a device: activity result handling, erase-data listening, noise actions,
// account credential confirmation and device removal.
public class FindDeviceDetailView extends FindDragContextView implements NoiseStateListener {

    private static final String TAG = "FindDeviceDetailView";

    private static final int REQUEST_CODE_OPEN_LOST_MODE = 100;

    private static final int REQUEST_CODE_OPEN_ERASE_DATA = 101;

    private static final int REQUEST_CODE_ERASE_DATA_CONFIRM_PASSWORD = 102;

    private static final int REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD = 103;

    private static final int REQUEST_CODE_REMOVE_MI_WATCH_OR_MI_BAND_CONFIRM_PASSWORD = 104;

    public View messageLocationView;

    public View headerView;

    public View closeButton;

    public HyperCardView deviceCardView;

    public LinearLayout contentLayout;

    public LinearLayout actionLayout;

    public TextView addressText;

    public ProgressDialog alertDialog;

    public OpenOrCloseOperationHelper openOrCloseHelper;

    public DeviceWithComponent deviceWithComponent;

    public final Handler handler;

    public View divider2;

    public HyperCardView clearDataCard, clearDataCard2;

    public TextView clearDataHint;

    public final int cardPaddingLeft;

    public final int cardPaddingTop;

    public final int cardPaddingRight;

    public final int cardPaddingBottom;

    public AccountManagerFuture<Bundle> confirmCredentialsFuture;

    public class AccountIntentCallback implements AccountManagerCallback<Bundle> {
        public final int requestCode;

        public AccountIntentCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // The callback acts only while a confirmation is pending. The future is cleared before
            // the result is read, so any later callback for the same request returns here and does
            // nothing.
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

            // An activity is started only when the authenticator returned a launch intent. When
            // the result failed to load, the failure is only logged. The context is cast to
            // Activity, so this view must be hosted in one.
            if (intent != null) {
                ((Activity)getContext()).startActivityForResult(intent, requestCode);
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult { requestCode : " + requestCode + ", resultCode : " + resultCode + " }");

        // Every branch below dereferences the device, so a result that arrives after the device
        // was cleared is dropped with a log line.
        if (deviceWithComponent == null || deviceWithComponent.getDevice() == null) {
            Logger.info(TAG, "deviceWithComponent or its device is null, abort handleActivityResult");
            return;
        }

        // For the lost-mode screen, result codes 17 to 21 each map to one outcome. 17 shows the
        // lock result dialog, 18 and 19 are lock toasts, 20 is an unlock success and 21 is an
        // unlock failure. Any other code is ignored.
        if (REQUEST_CODE_OPEN_LOST_MODE == requestCode) {
            switch (resultCode) {
                case 17:
                    if (data == null) {
                        Logger.info(TAG, "REQUEST_CODE_OPEN_LOST_MODE, data is null");
                        return;
                    }
                    // Code 17 needs the updated device in the "device_info" extra. Without it
                    // nothing is shown.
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
                    param.put("dev_model", DeviceNameUtils.getDeviceModel(deviceWithComponent));
                    // The device counts as "owner" when its user id equals the signed-in account
                    // name, otherwise as "family".
                    param.put("member_dev_type", deviceWithComponent.getDevice().getUserId().equals(userId) ? "owner" : "family");
                    // The same result code 20 covers both cancelling a pending lost mode and
                    // unlocking. This extra tells the two apart for tracking only; the toast is
                    // the same.
                    boolean isCancel = data.getBooleanExtra("device_lost_status", false);
                    if (isCancel) {
                        StatTracker.getInstance().trackExpose("expose_wait_lost_mode_cancel_success_toast", param);
                    } else {
                        StatTracker.getInstance().trackExpose("expose_lost_mode_execute_unlock_toast", param);
                    }

                    int string = R.string.unlock_success_toast;
                    // Tags get their own unlock wording; every other type uses the generic text.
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
            // The erase screen uses the same numeric result codes as lost mode, but here they map
            // to the erase and cancel-erase outcomes.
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
                // Any dialog already showing is dismissed before the field is replaced, so no
                // earlier dialog is left on screen without a reference.
                dismissProgressDialog();
                alertDialog = new ProgressDialog(getContext());
                alertDialog.setMessage(getContext().getString(R.string.erase_data_setting_btn_erasing));
                // The dialog cannot be cancelled. It stays until the erase listener reports
                // success, pending, timeout or an error.
                alertDialog.setCancelable(false);
                alertDialog.show();
                EraseDataBusiness.getInstance(Application.getCurrent())
                        .sendEraseDataCommand(deviceWithComponent.getDevice(), deviceWithComponent.getDevice().getWipeInfo().getContact());
            }
        } else if (REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showRemoveProgressDialog();
                AccessoryCloseBean closeBean = null;
                // Each accessory type needs different close data. Earphones also carry the serial
                // and whether the new find protocol is used. A child watch takes the did of its
                // first component, so it must have at least one component.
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

                BusinessCloseAccessory.CloseAccessoryFindCallback findCallback = new BusinessCloseAccessory.CloseAccessoryFindCallback() {
                    public final void handleCloseResult(int resultCode, int errCode, AccessoryCloseBean accessoryCloseBean) {
                        CallbackResult callbackResult;
                        dismissProgressDialogFor(FindDeviceDetailView.this);

                        // The type is read again from the current device when the result arrives,
                        // not from the device captured when the request was sent. An unlisted type
                        // throws here.
                        switch (getCurrentDevice(FindDeviceDetailView.this).getDevice().getDeviceType()) {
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
                                throw new IllegalStateException("Unexpected value: " + getCurrentDevice(FindDeviceDetailView.this).getDevice().getDeviceType());
                        }

                        // removal succeeded: delete the device
                        if (callbackResult.executeResult) {
                            DeviceListBusiness.getInstance().deleteDevice(getCurrentDevice(FindDeviceDetailView.this).getDevice());
                            if (getActionListener(FindDeviceDetailView.this) != null) {
                                getActionListener(FindDeviceDetailView.this).onDetailToggle(true,true);
                            }
                            BluetoothUnpairHelper.unpairDevice(FindDeviceDetailView.this.getContext(), getCurrentDevice(FindDeviceDetailView.this).getDevice().getAccessoryDeviceInfo().getMac());
                            MmaDeviceStateManager.Companion.getInstance().onDeviceUnbound(accessoryCloseBean.getMac());
                            Toast.makeText(FindDeviceDetailView.this.getContext(), getContext().getString(R.string.remove_earphone_toast_success, DeviceNameUtils.getDeviceNameForDevice(getCurrentDevice(FindDeviceDetailView.this).getDevice())), Toast.LENGTH_SHORT).show();
                        } else {
                            // Error code 1003 gets the network error toast; every other failure
                            // gets the generic one.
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
                // Watches and bands take a separate confirmation request code. Any other type
                // reaching this branch is ignored.
                if ("mi_watch".equals(deviceType) || "mi_band".equals(deviceType)) {
                    AccessoryCloseBean closeBean = buildAccessoryCloseBean(deviceWithComponent, deviceType);
                    closeAccessoryWithCallback(closeBean);
                }
            }
        } else {
            // Request codes not handled above belong to the phone open/close flow and are
            // forwarded to its helper.
            openOrCloseHelper.onReceiveRequestCode(openOrCloseHelper, requestCode, resultCode, data);
        }
    }

    public final void registerEraseDataListener() {
        // Only one listener is set on the shared erase business object, so registering again
        // replaces the previous view's listener.
        EraseDataBusiness.getInstance(Application.getCurrent()).setListener(new EraseDataBusiness.EraseDataStateListener() {
            @Override
            public void onEraseData(FDevice fDevice) {
                dismissProgressDialogFor(FindDeviceDetailView.this);

                // The outcome comes from the current device's wipe info, not from the device
                // passed to the callback. The erase card is hidden only on SUCCESS.
                WipeExecutionStatus wipeExecutionStatus = getCurrentDevice(FindDeviceDetailView.this).getDevice().getWipeInfo().getExecutionInfo().getStatusEnum();
                if (WipeExecutionStatus.SUCCESS == wipeExecutionStatus) {
                    getClearDataLayout(FindDeviceDetailView.this).setVisibility(GONE);
                    Toast.makeText(getContext(), R.string.erase_data_success_dialog_title, Toast.LENGTH_SHORT).show();
                } else if (WipeExecutionStatus.TIMEOUT == wipeExecutionStatus) {
                    Toast.makeText(getContext(), R.string.clear_data_time_out, Toast.LENGTH_SHORT).show();
                } else if (WipeExecutionStatus.PENDING == wipeExecutionStatus) {
                    getClearDataHint(FindDeviceDetailView.this).setVisibility(VISIBLE);
                    // While an erase is pending, the hint is shown and the title is narrowed to
                    // make room for it. Cancelling restores the wider maximum width.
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

    public final void updateActionByDevice() {
        if (deviceWithComponent != null) {
            trackSoundClick();
            // A device whose fid equals this phone's own fid is treated as the local phone and
            // rings locally.
            if (deviceWithComponent.getDevice().getFid().equals(DeviceFidManager.getFid(getContext()))) {
                startLocalPhoneNoise();
            } else {
                // A watch or band with its component nearby is toggled over Bluetooth; otherwise a
                // Bluetooth noise request is sent.
                if (DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
                    if (DeviceExtensionsKt.isLyraComponentNear(deviceWithComponent)) {
                        toggleBluetoothNoise();
                    } else {
                        doBluetoothNoise();
                    }
                } else if (DeviceExtensionsKt.isIphone(deviceWithComponent)) {
                    doIphoneNoise();
                } else if (DeviceExtensionsKt.isAirPods(deviceWithComponent)) {
                    doAirpodsNoise();
                } else if (DeviceExtensionsKt.isEarPhone(deviceWithComponent) || DeviceExtensionsKt.isTAG(deviceWithComponent) || DeviceExtensionsKt.isIotDevice(deviceWithComponent)) {
                    doBluetoothNoise();
                } else {
                    // Anything not matched above is treated as a remote phone.
                    toggleRemotePhoneNoise();
                }
            }
        }
    }

    public void releaseOpenCloseHelper() {
        openOrCloseHelper.release();
    }

    public final void confirmXiaomiAccountForClose() {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        confirmCredentialsFuture = AccountManager.get(getContext().getApplicationContext())
                .confirmCredentials(xiaomiAccount, LoginParams.createLoginBundle(), null, new AccountIntentCallback(REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD), null);
    }

    public final void onRemoveDeviceClick() {
        Logger.debug("detail view removeDeviceView click " + (deviceWithComponent == null ? "null" : deviceWithComponent.getDevice().getFid()));
        if (deviceWithComponent == null) return;

        // Phones, pads and iPhones are removed through the phone close flow without a dialog, and
        // only while the network is available.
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
                // Tags and IoT devices use their own offline wording.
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

    public final void handleNoiseErrorCode(int errorCode) {
        // Each known noise error code maps to a toast; unknown codes fall back to the generic
        // noise error.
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

        // Any error resets the noise state. It also drops every pending callback and message on
        // the handler, not just noise timers.
        updateNoiseState(false);
        handler.removeCallbacksAndMessages(null);
    }

    public final void confirmRemoveByType(String deviceType) {
        // These accessory types require the account password to be confirmed first. The result
        // comes back through REQUEST_CODE_REMOVE_ACCESSORY_CONFIRM_PASSWORD.
        if ("mi_earphones".equals(deviceType) ||
                "apple_airpods".equals(deviceType) ||
                "child_watch".equals(deviceType) ||
                "iot_device".equals(deviceType)) {
            confirmXiaomiAccountForClose();
        } else if ("mi_tag".equals(deviceType)) {
            // Tags are closed directly, without a password confirmation.
            AccessoryCloseBean closeBean = new AccessoryCloseBean.Builder(getContext(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()).buildMiTag();
            closeAccessoryWithCallback(closeBean);
        } else if ("mi_watch".equals(deviceType) || "mi_band".equals(deviceType)) {
            confirmWatchCredentials();
        }
    }

    public final void confirmWatchCredentials() {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        // Storing the future marks a confirmation as pending; AccountIntentCallback checks and
        // clears it.
        confirmCredentialsFuture = AccountManager.get(getContext().getApplicationContext())
                .confirmCredentials(xiaomiAccount, LoginParams.createLoginBundle(), null, new AccountIntentCallback(REQUEST_CODE_REMOVE_MI_WATCH_OR_MI_BAND_CONFIRM_PASSWORD), null);
    }

    public final void postToMain(Runnable runnable) {
        Context context = getContext();
        // When the context is not an Activity, the runnable is dropped without running.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        }
    }

    public final void hideMessageLocation() {
        Logger.debug("hideMessageLocation:");
        messageLocationView.setVisibility(GONE);
    }
}
