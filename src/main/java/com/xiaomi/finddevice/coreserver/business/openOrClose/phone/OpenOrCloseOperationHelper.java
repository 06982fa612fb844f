/*
 * Turns device finding, offline finding and last-location sending on or off from the UI, wrapping
 * the BusinessOpenOrCloseOperation calls with login, password-setup, credential-confirmation and
 * progress dialogs. Each public operation first records its helper in a shared weak reference. It
 * may then start an account or key screen under a request code and return. The host passes that
 * screen's result to onReceiveRequestCode, which acts only for the recorded helper and either
 * re-enters the matching operation or ends it. Flows end by calling an
 * OpenOrCloseOperationHelperListener method with a success flag, entry points assert the main
 * thread, and release detaches the activity and listener so late callbacks return early.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone;

import static crypto2.ThreadGuard.assertMainThread;
import static app.proxy.Logger.info;
import static app.proxy.Logger.warn;
import static app.proxy.Logger.warnUntagged;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskClosePhoneFind;

import app.device.common.AccountHelper;

import account.auth.FindService;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import app.stat.StatTracker;

import app.bluetooth.LoginParams;
import app.bluetooth.AppKeyManager;

import channel.BinderChannel;

/**
 * Results for the request codes below reach this class only through onReceiveRequestCode, so the
 * host activity has to forward its activity results there. Calling release stops the helper's
 * further use of that activity.
 */
public class OpenOrCloseOperationHelper {
    private static final String TAG = "OpenOrCloseDeviceHelper";

    /**
     * Package and class of the account app's change-password screen, which
     * showSetAccountPasswordDialog starts explicitly by component.
     */
    private static final String PACKAGE_ACCOUNT = "com.xiaomi.account";

    private static final String SET_ACCOUNT_PASSWORD_ACTIVITY = "com.xiaomi.account.ui.ChangePasswordActivity";

    /**
     * Request codes passed to startActivityForResult or to AccountStartActivityCallback and later
     * matched in onReceiveRequestCode. Each value selects exactly one branch of that switch, so
     * the values must stay distinct.
     */
    public static final int REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT = 32;

    public static final int REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD = 33;

    public static final int REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD = 34;

    public static final int REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD = 35;

    public static final int REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY = 36;

    public static final int REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD = 48;

    public static final int REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD = 49;

    public static final int REQUEST_CODE_CLOSE_SEND_LAST_LOCATION_CONFIRM_PASSWORD = 65;

    public static final int REQUEST_CODE_OPEN_SEND_LAST_LOCATION_CONFIRM_PASSWORD = 64;

    /**
     * Result codes the master key installation screen can return. They are used only to name the
     * failure reason in the open_offline_find_result statistic.
     */
    public static final int INSTALL_MASTER_KEY_RESULT_INVALID_PARAMETER = 1008;

    public static final int INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_NO_BIND_PHONE = 1122;

    public static final int INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_REQUEST = 1151;

    /**
     * Helper whose flow may currently consume activity results. Each public operation overwrites
     * it and release clears it. The weak reference keeps this static field from holding the
     * helper, and through it the activity, alive.
     */
    private static WeakReference<OpenOrCloseOperationHelper> sGlobalActiveHelperRef = null;

    /**
     * Target fid from the latest closePhoneFind call, which may be null. It is kept so that the
     * retry after password confirmation (request code 48) closes the same target.
     */
    private String closeOperationInParamTargetFid;

    private Activity mActivity = null;

    /**
     * Read once at construction and used only by the offline-find dialog; the other checks query
     * the account again each time.
     */
    private Account mAccount = null;

    private OpenOrCloseOperationHelperListener mListener = null;

    private ProgressDialog mProgressDialog = null;

    /**
     * Pending account request: non-null while a login or credential confirmation is in flight.
     * AccountStartActivityCallback drops its result when this is null, which is how release and a
     * repeated delivery are ignored.
     */
    private AccountManagerFuture<Bundle> mAccountManagerFuture = null;

    /**
     * 是否已发现账号密码没有设置
     */
    private boolean isCheckedAccountPasswordNotSet = false;

    /**
     * The account is looked up once here, so an account added later is not seen by mAccount,
     * although openPhoneFind queries the account again.
     */
    public OpenOrCloseOperationHelper(Activity activity, OpenOrCloseOperationHelperListener listener) {
        mActivity = activity;
        mListener = listener;
        mAccount = ExtraAccountManager.getXiaomiAccount(activity);
    }

    /**
     * Shared fields, the static active reference and the dialogs are touched without locking, so
     * every entry point asserts the main thread first.
     */
    private static void checkRunInMainThread() {
        assertMainThread("OpenOrCloseOperationHelper must be called in main thread");
    }

    /**
     * Offers login. The positive button asks AccountManager to add an account without an activity,
     * so the login intent comes back in the callback and is started for result with code 32. The
     * negative button ends the open flow with failure. The dialog cannot be dismissed with back or
     * an outside tap, so only a button settles it.
     */
    private void showLoginAccountDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(FindDeviceResources.StringRes.find_welcome_fragment_login_account_dialog_title)
                .setMessage(FindDeviceResources.StringRes.find_welcome_fragment_login_account_dialog_message)
                .setPositiveButton(FindDeviceResources.StringRes.find_welcome_fragment_login_account_dialog_button_login, (dialog1, which) -> {
                    info(TAG, "showLoginAccountDialog - click positive button");
                    // The future is stored here, and the callback checks that it is still set
                    // before acting on the result.
                    mAccountManagerFuture = AccountManager.get(mActivity.getApplicationContext()).addAccount(
                            "com.xiaomi", "brivator", null, new Bundle(), null, new AccountStartActivityCallback(this, REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT), null);
                })
                .setNegativeButton(FindDeviceResources.StringRes.find_welcome_fragment_login_account_dialog_button_cancel,
                        (dialog12, which) -> notifyOpenPhoneFindEnd(false))
                .setCancelable(false).create().show();


    }

    /**
     * AccountManager callback that turns the returned intent into startActivityForResult on the
     * helper's activity under its request code. It holds the helper weakly, so a callback that
     * arrives after the helper is collected does nothing.
     */
    public static class AccountStartActivityCallback implements AccountManagerCallback<Bundle> {
        private final WeakReference<OpenOrCloseOperationHelper> mHelperRef;
        private final int mRequestCode;

        public AccountStartActivityCallback(OpenOrCloseOperationHelper helper, int requestCode) {
            mHelperRef = new WeakReference<>(helper);
            mRequestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            OpenOrCloseOperationHelper helper = mHelperRef.get();
            if (helper == null || getActivity(helper) == null) {
                info(TAG, "helper or activity is null, ignore.");
                return;
            }

            Activity activity = getActivity(helper);
            // A finishing or destroyed activity cannot start the screen or show the follow-up, so
            // the result is dropped.
            if (activity.isFinishing() || activity.isDestroyed()) {
                info(TAG, "activity is finishing or destroyed, ignore.");
                return;
            }

            // A null future means release ran or this request was already handled, so the result
            // is ignored.
            if (getAccountManagerFuture(helper) == null) {
                return;
            }

            Intent launch = null;
            // Cleared before the result is read, so a second delivery for the same request is
            // ignored by the check above.
            setAccountManagerFuture(helper, null);

            try {
                // The callback runs once the future is done, so getResult returns at once or
                // throws the request's failure.
                Bundle result = accountManagerFuture.getResult();
                launch = (Intent) result.get(AccountManager.KEY_INTENT);
            } catch (AuthenticatorException | IOException | OperationCanceledException | IllegalStateException e) {
                warn(TAG, "get launch intent failed :" + e);
            }
            // When the account service returns no intent, or getResult throws, the request is
            // handled as cancelled, so the pending flow still ends.
            if (launch != null) {
                getActivity(helper).startActivityForResult(launch, mRequestCode);
            } else {
                // This goes through the same active-helper check as real activity results, so a
                // cancelled request from an inactive helper is also ignored.
                helper.onReceiveRequestCode(helper, mRequestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * These static accessors let the nested callback and the anonymous business listeners read and
     * change private state through an explicit helper instance.
     */
    public static AccountManagerFuture<Bundle> getAccountManagerFuture(OpenOrCloseOperationHelper helper) {
        return helper.mAccountManagerFuture;
    }

    public static Activity getActivity(OpenOrCloseOperationHelper instance) {
        return instance.mActivity;
    }

    public static void setAccountManagerFuture(OpenOrCloseOperationHelper helper, AccountManagerFuture<Bundle> accountManagerFuture) {
        helper.mAccountManagerFuture = accountManagerFuture;
    }

    public static boolean isCheckedAccountPasswordNotSet(OpenOrCloseOperationHelper helper) {
        return helper.isCheckedAccountPasswordNotSet;
    }

    public static void hideProgressDialog(OpenOrCloseOperationHelper helper) {
        helper.dismissProgressDialog();
    }

    public static void setCheckedAccountPasswordNotSet(OpenOrCloseOperationHelper openOrCloseOperationHelper, boolean checked) {
        openOrCloseOperationHelper.isCheckedAccountPasswordNotSet = checked;
    }

    public static void dispatchClosePhoneFindEnd(OpenOrCloseOperationHelper helper, boolean isSuccess) {
        helper.notifyClosePhoneFindEnd(isSuccess);
    }

    public static void dispatchClosePhoneOfflineFindEnd(OpenOrCloseOperationHelper helper, boolean isSuccess) {
        helper.notifyClosePhoneOfflineFindEnd(isSuccess);
    }

    public static void dispatchOpenPhoneFindEnd(OpenOrCloseOperationHelper helper, boolean isSuccess) {
        helper.notifyOpenPhoneFindEnd(isSuccess);
    }

    public static void dispatchOpenPhoneOfflineFindEnd(OpenOrCloseOperationHelper helper, boolean isSuccess) {
        helper.notifyOpenPhoneOfflineFindEnd(isSuccess);
    }

    public static void invokeShowOpenOfflineFindDialog(OpenOrCloseOperationHelper helper, boolean isAutoRequest) {
        helper.showOpenOfflineFindDialog(isAutoRequest);
    }

    public static void invokeShowSetAccountPasswordDialog(OpenOrCloseOperationHelper helper) {
        helper.showSetAccountPasswordDialog();
    }

    public static void invokeShowOpenFindNumberExceedsLimitDialog(OpenOrCloseOperationHelper helper) {
        helper.showOpenFindNumberExceedsLimitDialog();
    }

    public static void invokeShowProgressDialog(OpenOrCloseOperationHelper helper, int messageId) {
        helper.showProgressDialog(messageId);
    }

    public static void invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper helper, int activityRequestCode) {
        helper.verifyPasswordWhenAccountExpiration(activityRequestCode);
    }

    /**
     * Asks the user to set up offline finding. The isRequestFromOpenFind flag picks the texts and
     * statistic event names: it is true after a successful openPhoneFind and false from
     * openPhoneOfflineFind when no master key is installed. The open button starts the keybox
     * screen with code 36, whose result is judged in onReceiveRequestCode. The cancel button ends
     * the offline flow with failure.
     */
    private void showOpenOfflineFindDialog(boolean isRequestFromOpenFind) {
        Dialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(isRequestFromOpenFind ? FindDeviceResources.StringRes.open_offline_find_dialog_title : FindDeviceResources.StringRes.open_offline_find_dialog_other_title)
                .setMessage(isRequestFromOpenFind ? FindDeviceResources.StringRes.open_offline_find_dialog_message : FindDeviceResources.StringRes.open_offline_find_dialog_other_message)
                .setPositiveButton(isRequestFromOpenFind ? FindDeviceResources.StringRes.open_offline_find_dialog_button_open :
                                FindDeviceResources.StringRes.open_offline_find_dialog_other_button_open,
                        (dialog1, which) -> {
                            // Records which button was pressed, using the button's displayed text
                            // as click_element and an event name chosen by the flag.
                            Map<String, Object> map = new HashMap<>();
                            // 记录脱机寻回弹窗点击
                            if (isRequestFromOpenFind) {
                                map.put("click_element", mActivity.getString(FindDeviceResources.StringRes.open_offline_find_dialog_button_open));
                                StatTracker.getInstance().trackClick("click_open_offline_find_dialog", map);
                            } else {
                                map.put("click_element", mActivity.getString(FindDeviceResources.StringRes.open_offline_find_dialog_other_button_open));
                                StatTracker.getInstance().trackClick("click_find_setting_offline_find_dialog", map);
                            }
                            try {
                                // Implicit keybox request; the appId, request_type and auth_type
                                // extras are passed to whatever screen handles this action.
                                Intent intent = new Intent();
                                intent.setAction("com.xiaomi.action.BRIVATOR_KEYBOX");
                                intent.putExtra("appId", "finddevice");
                                intent.putExtra("request_type", "createOrRecovery");
                                intent.putExtra("auth_type", 17);
                                mActivity.startActivityForResult(intent, REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY);
                            } catch (Exception e) {
                                warn(TAG, "showOpenOfflineFindDialog - no activity found" + e);
                                Toast.makeText(mActivity, FindDeviceResources.StringRes.open_offline_find_failed_toast_message, Toast.LENGTH_LONG).show();
                                notifyOpenPhoneOfflineFindEnd(false);
                            }
                        })
                .setNegativeButton(FindDeviceResources.StringRes.open_offline_find_dialog_button_cancel,
                        (dialog12, which) -> {
                            // 记录脱机寻回弹窗点击
                            Map<String, Object> map = new HashMap<>();
                            map.put("click_element", mActivity.getString(FindDeviceResources.StringRes.open_offline_find_dialog_button_cancel));
                            if (isRequestFromOpenFind) {
                                StatTracker.getInstance().trackClick("click_open_offline_find_dialog", map);
                            } else {
                                StatTracker.getInstance().trackClick("click_find_setting_offline_find_dialog", map);
                            }
                            notifyOpenPhoneOfflineFindEnd(false);
                        })
                .setCancelable(false).create();

        // The dialog is shown only for an existing account that is not international. Otherwise
        // the offline flow ends at once with failure and the built dialog is discarded.
        if (mAccount != null && !AccountHelper.isInternationalAccount(mActivity, mAccount)) {
            dialog.show();
        } else {
            notifyOpenPhoneOfflineFindEnd(false);
        }
        // The exposure event name follows the same flag as the texts.
        if (isRequestFromOpenFind) {
            StatTracker.getInstance().trackExpose("expose_open_offline_find_dialog", null);
        } else {
            StatTracker.getInstance().trackExpose("expose_find_setting_offline_find_dialog", null);
        }
    }

    /**
     * Sends the user to the change-password screen with code 33. On return, onReceiveRequestCode
     * marks the check as done and reruns openPhoneFind. If a password is still needed, that rerun
     * ends with failure instead of showing this dialog again.
     */
    private void showSetAccountPasswordDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(FindDeviceResources.StringRes.find_welcome_fragemnt_set_account_dialog_password_title)
                .setMessage(FindDeviceResources.StringRes.find_welcome_fragment_set_account_pdialog_assword_message)
                .setPositiveButton(FindDeviceResources.StringRes.find_welcome_fragment_set_account_dialog_button_set, (dialog, which) -> {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(PACKAGE_ACCOUNT, SET_ACCOUNT_PASSWORD_ACTIVITY));
                        mActivity.startActivityForResult(intent, REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD);
                    } catch (ActivityNotFoundException e) {
                        warn(TAG, "no activity found" + e);
                    }
                })
                .setNegativeButton(FindDeviceResources.StringRes.find_welcome_fragment_set_account_dialog_button_cancel,
                        (dialog, which) -> notifyOpenPhoneFindEnd(false))
                .setCancelable(false).create().show();
    }

    /**
     * Shown when opening fails with the specific code checked in openPhoneFind. The message is
     * formatted with the device name, and the only button ends the open flow with failure.
     */
    private void showOpenFindNumberExceedsLimitDialog() {
        info(TAG, "showOpenFindNumberExceedsLimitDialog");
        new AlertDialog.Builder(mActivity)
                .setTitle(FindDeviceResources.StringRes.open_phone_failed_exceed_limit_dialog_title)
                .setMessage(mActivity.getString(FindDeviceResources.StringRes.open_phone_failed_exceed_limit_dialog_message,
                        MiuiSettings.System.getDeviceName(mActivity)))
                .setPositiveButton(FindDeviceResources.StringRes.open_phone_failed_exceed_limit_dialog_button,
                        (dialog, which) -> notifyOpenPhoneFindEnd(false))
                .setCancelable(false).create().show();
    }

    /**
     * Returns early for a missing or finishing activity, because a dialog cannot be attached to
     * it. Any other failure while showing is logged and swallowed, so the business flow continues
     * without a dialog.
     */
    private void showProgressDialog(int messageId) {
        if (mActivity == null) {
            info(TAG, "showProgressDialog - activity is null");
            return;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            info(TAG, "showProgressDialog - activity is finishing or destroyed");
            return;
        }
        try {
            // Dismisses any earlier dialog first, so back-to-back begin callbacks leave a single
            // progress dialog on screen.
            dismissProgressDialog();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getString(messageId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {
            warn(TAG, "showProgressDialog - failed to show progress dialog" + e);
        }
    }

    /**
     * The field is cleared only when the dialog was still showing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Detaches the helper. With mActivity null, pending business finish callbacks return after
     * hiding progress. With the future null, AccountStartActivityCallback drops late account
     * results. With the shared reference null, onReceiveRequestCode ignores results for every
     * helper until another operation starts.
     */
    public void release() {
        dismissProgressDialog();
        mActivity = null;
        mListener = null;
        sGlobalActiveHelperRef = null;
        mProgressDialog = null;
        mAccountManagerFuture = null;
    }

    /**
     * Entry point for the host's activity results. helperRequest is the helper that owns the
     * request. Each branch either re-enters the operation with confirmation turned off or ends
     * that flow through its listener method. Unknown codes are logged and ignored, so the host can
     * forward all of its results here.
     */
    public void onReceiveRequestCode(OpenOrCloseOperationHelper helperRequest, int requestCode, int resultCode, @Nullable Intent data) {
        info(TAG, "onReceiveRequestCode - requestCode = " + requestCode + ", resultCode = " + resultCode
                + ", data = " + data);
        checkRunInMainThread();

        OpenOrCloseOperationHelper helperActive = null;
        if (sGlobalActiveHelperRef != null) {
            helperActive = sGlobalActiveHelperRef.get();
        }
        // Identity comparison: only the helper that started the latest operation may act. A helper
        // from an earlier screen, or any helper after release, gets nothing.
        boolean isActiveHandleRequest = helperActive != null && helperRequest == helperActive;
        if (!isActiveHandleRequest) {
            info(TAG, "receive other request, not work");
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT:
                // The result code is ignored here. Success is judged by whether an account now
                // exists, and on success the open flow restarts without asking for the password.
                if (ExtraAccountManager.getXiaomiAccount(mActivity) == null) {
                    warn(TAG, "open phone find, login account failed");
                    notifyOpenPhoneFindEnd(false);
                } else {
                    openPhoneFind(helperActive, false);
                }
                break;
            case REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD:
                // Set before the rerun so that openPhoneFind, if it still finds no password, ends
                // with failure rather than showing the set-password dialog again.
                isCheckedAccountPasswordNotSet = true;
                // 这里请求验证服务器的账号密码是否存在
                openPhoneFind(helperActive, false);
                break;
            case REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    openPhoneFind(helperActive, false);
                } else {
                    warn(TAG, "open phone find, confirm password failed");
                    notifyOpenPhoneFindEnd(false);
                }
                break;
            case REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY:
                Map<String, Object> map = new HashMap<>();
                // Success is judged by whether the master key is now installed, not by resultCode.
                // resultCode only names the failure reason: for example, 1122 gives NO_BIND_PHONE
                // and any unlisted code gives UNKNOWN.
                if (!AppKeyManager.isMasterKeyInstalled(mActivity)) {
                    warn(TAG, "open phone offline, install master key failed");
                    map.put("result", "failed");
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            map.put("failed_reason", "CANCELED");
                            break;
                        case INSTALL_MASTER_KEY_RESULT_INVALID_PARAMETER:
                            map.put("failed_reason", "INVALID_PARAMETER");
                            break;
                        case INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_NO_BIND_PHONE:
                            map.put("failed_reason", "NO_BIND_PHONE");
                            break;
                        case INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_REQUEST:
                            map.put("failed_reason", "ERROR_REQUEST");
                            break;
                        default:
                            map.put("failed_reason", "UNKNOWN");
                    }
                    notifyOpenPhoneOfflineFindEnd(false);
                } else {
                    map.put("result", "success");
                    openPhoneOfflineFind(helperActive);
                }
                // Recorded on both paths, with result set to success or failed.
                StatTracker.getInstance().trackStatistic("open_offline_find_result", map);
                break;
            case REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    // Reuses the fid stored by the first closePhoneFind call, and passes false so
                    // the retry does not ask for the password again.
                    closePhoneFind(helperActive, closeOperationInParamTargetFid, false);
                } else {
                    warnUntagged("close phone find, confirm password failed");
                    notifyClosePhoneFindEnd(false);
                }
                break;
            case REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    closePhoneOfflineFind(helperActive, false);
                } else {
                    warnUntagged("close phone offline find, confirm password failed");
                    notifyClosePhoneOfflineFindEnd(false);
                }
                break;
            // Both last-location codes rerun sendLastLocation with the enable value their code
            // stands for: 65 disables and 64 enables.
            case REQUEST_CODE_CLOSE_SEND_LAST_LOCATION_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    sendLastLocation(helperActive, false);
                } else {
                    warnUntagged("close send last location, confirm password failed");
                    notifySendLastLocationEnd(false);
                }
                break;
            case REQUEST_CODE_OPEN_SEND_LAST_LOCATION_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    sendLastLocation(helperActive, true);
                } else {
                    warnUntagged("open send last location, confirm password failed");
                    notifySendLastLocationEnd(false);
                }
                break;

            // After confirmation, the whole offline open is rerun, including its master key check.
            case REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    openPhoneOfflineFind(helperActive);
                } else {
                    warnUntagged("open phone offline find, confirm password failed");
                    notifyOpenPhoneOfflineFindEnd(false);
                }
                break;
            default:
                info(TAG, "receive request code invalid = " + requestCode + ", not work");
        }
    }

    /**
     * 开启手机寻回
     */
    public void openPhoneFind(OpenOrCloseOperationHelper helper, boolean isNeedConfirmPassword) {
        // Full open sequence: check that an account exists, query whether it has expired, check
        // that a password is set, optionally confirm credentials, then run the business open. Each
        // step that needs user action starts a screen and returns, and the matching request code
        // brings control back here.
        info(TAG, "openPhoneFind....");

        checkRunInMainThread();

        // Registered first, so results of any login or password screen started below are accepted
        // for this helper.
        sGlobalActiveHelperRef = new WeakReference<>(helper);

        // With no account, the login dialog takes over, and its result (code 32) restarts this
        // method.
        if (ExtraAccountManager.getXiaomiAccount(mActivity) == null) {
            warn(TAG, "openPhoneFind, account is null");
            showLoginAccountDialog();
            return;
        }

        // The query reports through begin and finish callbacks, and the progress dialog spans the
        // query.
        BusinessOpenOrCloseOperation.queryAccountExpired(mActivity, new BusinessOpenOrCloseOperation.BusinessQueryAccountExpiredListener() {
            @Override
            public void onQueryBegin() {
                invokeShowProgressDialog(OpenOrCloseOperationHelper.this, FindDeviceResources.StringRes.query_account_info);
            }

            @Override
            public void onQueryFinish(boolean accountPasswordWhenExpired) {
                hideProgressDialog(OpenOrCloseOperationHelper.this);
                // A null activity means release ran while the query was pending, so nothing more
                // is shown or reported.
                if (getActivity(OpenOrCloseOperationHelper.this) == null) {
                    info(TAG, "onQueryFinish - activity is null");
                    return;
                }
                // An expired account must confirm its credentials first. The result arrives as
                // code 34 and reruns this method with isNeedConfirmPassword false.
                if (accountPasswordWhenExpired) {
                    warn(TAG, "openPhoneFind, account expired");
                    invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper.this, REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD);
                } else {
                    if (AccountHelper.needsPasswordSetup(getActivity(OpenOrCloseOperationHelper.this))) {
                        // Example: on the first pass with no password the flag is false, so the
                        // set-password dialog opens. After the user returns, code 33 sets the flag
                        // and reruns this method. If a password is still needed, the flag goes
                        // back to false and the flow ends with failure, so the next attempt starts
                        // fresh.
                        if (isCheckedAccountPasswordNotSet(OpenOrCloseOperationHelper.this)) {
                            info(TAG, "openPhoneFind, double check is account password not set");
                            setCheckedAccountPasswordNotSet(OpenOrCloseOperationHelper.this, false);
                            dispatchOpenPhoneFindEnd(OpenOrCloseOperationHelper.this, false);
                        } else {
                            info(TAG, "openPhoneFind, check is account password not set");
                            invokeShowSetAccountPasswordDialog(OpenOrCloseOperationHelper.this);
                        }
                    } else {
                        info(TAG, "openPhoneFind, account has password, continue");
                        if (isNeedConfirmPassword) {
                            info(TAG, "openPhoneFind, need confirm password");
                            invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper.this, REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD);
                        } else {
                            BusinessOpenOrCloseOperation.openPhoneFind(getActivity(OpenOrCloseOperationHelper.this), new BusinessOpenOrCloseOperation.BusinessOpenPhoneFindListener() {
                                @Override
                                public void onOpenPhoneFindMissionBegin() {
                                    invokeShowProgressDialog(OpenOrCloseOperationHelper.this, FindDeviceResources.StringRes.open_phone_progress_dialog_message);
                                }

                                @Override
                                public void onOpenPhoneFindMissionFinish(Pair<Boolean, Integer> resultOpenPhoneFind, boolean isRunTaskOpenOfflineFind, boolean openOfflineSuccess) {
                                    hideProgressDialog(OpenOrCloseOperationHelper.this);
                                    if (getActivity(OpenOrCloseOperationHelper.this) == null) {
                                        info(TAG, "onOpenPhoneFindMissionFinish - activity is null");
                                        return;
                                    }

                                    // On success, if the business step also ran offline opening,
                                    // the open ends as success even when offline failed, with only
                                    // a toast. If offline opening did not run, the offline dialog
                                    // is shown instead and onOpenPhoneFindEndAction is not called
                                    // here; that dialog's outcomes report through
                                    // onOpenPhoneOfflineFindEndAction.
                                    if (resultOpenPhoneFind.first) {
                                        if (isRunTaskOpenOfflineFind) {
                                            if (!openOfflineSuccess) {
                                                Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                                                        FindDeviceResources.StringRes.open_offline_find_failed_toast_message, Toast.LENGTH_LONG).show();
                                            }
                                            dispatchOpenPhoneFindEnd(OpenOrCloseOperationHelper.this, true);
                                        } else {
                                            invokeShowOpenOfflineFindDialog(OpenOrCloseOperationHelper.this, true);
                                        }
                                    } else if(null != resultOpenPhoneFind.second && 86413 == resultOpenPhoneFind.second) {
                                        invokeShowOpenFindNumberExceedsLimitDialog(OpenOrCloseOperationHelper.this);
                                    } else {
                                        Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                                                FindDeviceResources.StringRes.open_phone_failed_toast_message, Toast.LENGTH_LONG).show();
                                        dispatchOpenPhoneFindEnd(OpenOrCloseOperationHelper.this, false);
                                    }
                                }

                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 开启或关闭最后位置发送功能
     */
    public void sendLastLocation(OpenOrCloseOperationHelper helper, boolean enable) {
        // Turns sending the last location on or off, first requiring credential confirmation if
        // the account has no password.
        info(TAG, "sendLastLocation....");
        checkRunInMainThread();

        sGlobalActiveHelperRef = new WeakReference<>(helper);

        // The code is chosen before the check so that the confirmation result can restore the
        // enable value: true maps to 64 and false to 65.
        int requestCode = enable ? REQUEST_CODE_OPEN_SEND_LAST_LOCATION_CONFIRM_PASSWORD : REQUEST_CODE_CLOSE_SEND_LAST_LOCATION_CONFIRM_PASSWORD;
        if (AccountHelper.hasAccountWithoutPassword(mActivity)) {
            warn(TAG, "open phone find, account expired");
            invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper.this, requestCode);
        } else {
            // Stores the new value and then applies it through BinderChannel.
            BinderChannel.setSendLastLocation(mActivity,enable);
            BinderChannel.applySendLastLocation(mActivity,enable);
            // Reached only when the change was applied here; a deferred change reports its
            // result after password confirmation.
            notifySendLastLocationEnd(true);
        }
    }

    /**
     * 开启手机脱机寻回
     */
    public void openPhoneOfflineFind(OpenOrCloseOperationHelper helper) {
        // Opens offline finding after a password check and a master key check, each of which can
        // divert to a screen whose result reruns this method.
        info(TAG, "openPhoneOfflineFind....");

        checkRunInMainThread();

        sGlobalActiveHelperRef = new WeakReference<>(helper);


        // The password check comes before the key check, so a confirmation result (code 35) reruns
        // the whole method, including the key check.
        if (AccountHelper.hasAccountWithoutPassword(mActivity)) {
            invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper.this, REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD);
            return;
        }

        // Without a master key, the dialog with isRequestFromOpenFind false offers installation,
        // and a successful install (code 36) comes back to this method.
        if (!AppKeyManager.isMasterKeyInstalled(mActivity)) {
            showOpenOfflineFindDialog(false);
            return;
        }

        BusinessOpenOrCloseOperation.openPhoneOfflineFind(mActivity, new BusinessOpenOrCloseOperation.BusinessOpenPhoneOfflineFindListener() {
            @Override
            public void onOpenPhoneOfflineFindMissionBegin() {
                invokeShowProgressDialog(OpenOrCloseOperationHelper.this,
                        FindDeviceResources.StringRes.open_phone_offline_progress_dialog_message);
            }

            @Override
            public void onOpenPhoneOfflineFindMissionFinish(boolean resultOpenPhoneOfflineFind) {
                hideProgressDialog(OpenOrCloseOperationHelper.this);
                if (getActivity(OpenOrCloseOperationHelper.this) == null) {
                    info(TAG, "onOpenPhoneOfflineFindMissionFinish - activity is null");
                    return;
                }
                // A failure shows a toast, and the listener receives the raw result either way.
                if (!resultOpenPhoneOfflineFind) {
                    Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                            FindDeviceResources.StringRes.open_offline_find_failed_toast_message, Toast.LENGTH_LONG).show();
                }
                dispatchOpenPhoneOfflineFindEnd(OpenOrCloseOperationHelper.this, resultOpenPhoneOfflineFind);
            }
        });
    }

    /**
     * 关闭手机寻回
     */
    public void closePhoneFind(OpenOrCloseOperationHelper helper, @Nullable String targetFid, boolean isNeedConfirmPassword) {
        // Closes device finding for the given target, confirming credentials first when required.
        info(TAG, "closePhoneFind....");
        checkRunInMainThread();

        sGlobalActiveHelperRef = new WeakReference<>(helper);
        // Stored before the password check, so the retry after confirmation uses the same target.
        closeOperationInParamTargetFid = targetFid;

        // Confirmation is forced when the account lacks a password or the caller asks for it. The
        // retry from code 48 passes false, so it proceeds to the business call unless the account
        // check still requires confirmation.
        if (AccountHelper.hasAccountWithoutPassword(mActivity) || isNeedConfirmPassword) {
            info(TAG, "close device find, account expired or need confirm password");
            invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper.this, REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD);
            return;
        }

        BusinessOpenOrCloseOperation.closePhoneFind(mActivity, closeOperationInParamTargetFid, new BusinessOpenOrCloseOperation.BusinessClosePhoneFindListener() {
            @Override
            public void onClosePhoneFindMissionBegin() {
                invokeShowProgressDialog(OpenOrCloseOperationHelper.this,
                        FindDeviceResources.StringRes.close_phone_progress_dialog_message);
            }

            @Override
            public void onClosePhoneFindMissionFinish(TaskClosePhoneFind.CloseResult result) {
                hideProgressDialog(OpenOrCloseOperationHelper.this);
                if (getActivity(OpenOrCloseOperationHelper.this) == null) {
                    info(TAG, "onClosePhoneFindMissionFinish - activity is null");
                    return;
                }

                // An invalid-parameter API error shows the server's own message, while every other
                // failure shows the generic close-failed text. The listener then receives
                // result.success in all cases.
                if (!result.success) {
                    if (result.exception instanceof FindService.ApiException) {
                        FindService.ApiException apiException = (FindService.ApiException) result.exception;
                        if (apiException.isInvalidParam()) {
                            Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                                    apiException.getErrorMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                                    FindDeviceResources.StringRes.close_phone_failed_toast_message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                                FindDeviceResources.StringRes.close_phone_failed_toast_message, Toast.LENGTH_LONG).show();
                    }
                }

                dispatchClosePhoneFindEnd(OpenOrCloseOperationHelper.this, result.success);
            }
        });
    }

    /**
     * 关闭手机脱机寻回
     */
    public void closePhoneOfflineFind(OpenOrCloseOperationHelper helper, boolean isNeedConfirmPassword) {
        // Closes offline finding behind the same gate as closePhoneFind, using code 49 for the
        // retry after confirmation.
        info(TAG, "closePhoneOfflineFind....");
        checkRunInMainThread();

        sGlobalActiveHelperRef = new WeakReference<>(helper);


        if (AccountHelper.hasAccountWithoutPassword(mActivity) || isNeedConfirmPassword) {
            info(TAG, "close device find, account expired or need confirm password");
            invokeVerifyPasswordWhenAccountExpiration(OpenOrCloseOperationHelper.this, REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD);
            return;
        }

        BusinessOpenOrCloseOperation.closePhoneOfflineFind(mActivity, new BusinessOpenOrCloseOperation.BusinessClosePhoneOfflineFindListener() {
            @Override
            public void onClosePhoneOfflineFindMissionBegin() {
                invokeShowProgressDialog(OpenOrCloseOperationHelper.this,
                        FindDeviceResources.StringRes.close_phone_offline_progress_dialog_message);
            }

            @Override
            public void onClosePhoneOfflineFindMissionFinish(boolean resultTaskClosePhoneOfflineFind) {
                hideProgressDialog(OpenOrCloseOperationHelper.this);
                // A null activity means release ran during the task, so neither the toast nor the
                // listener call happens.
                if (getActivity(OpenOrCloseOperationHelper.this) == null) {
                    info(TAG, "onClosePhoneOfflineFindMissionFinish - activity is null");
                    return;
                }

                if (!resultTaskClosePhoneOfflineFind) {
                    Toast.makeText(getActivity(OpenOrCloseOperationHelper.this),
                            FindDeviceResources.StringRes.close_phone_offline_failed_toast_message, Toast.LENGTH_LONG).show();
                }
                dispatchClosePhoneOfflineFindEnd(OpenOrCloseOperationHelper.this, resultTaskClosePhoneOfflineFind);
            }
        });

    }

    /**
     * Asks AccountManager to confirm the current account's credentials without an activity, so the
     * confirmation intent comes back in AccountStartActivityCallback and is started for result
     * under requestCode. If the activity is missing or finishing, only a log line is written.
     */
    private void verifyPasswordWhenAccountExpiration(int requestCode) {
        if (mActivity != null && !mActivity.isFinishing()) {
            Account account = ExtraAccountManager.getXiaomiAccount(mActivity);
            mAccountManagerFuture = AccountManager.get(mActivity.getApplicationContext()).confirmCredentials(
                    account, LoginParams.createLoginBundle(), /* activity= */null,
                    new AccountStartActivityCallback(this, requestCode), /* handler= */
                    null);
        } else {
            info(TAG, "verifyPasswordWhenAccountExpiration - activity is null or finish");
        }
    }

    /**
     * Each notify method forwards the final outcome of one flow to the listener, or only logs it
     * once release has cleared the listener.
     */
    private void notifyClosePhoneFindEnd(boolean isSuccess) {
        if (mListener != null) {
            mListener.onClosePhoneFindEndAction(isSuccess);
        } else {
            warn(TAG, "notifyClosePhoneFindEnd - listener is null");
        }
    }

    private void notifyClosePhoneOfflineFindEnd(boolean isSuccess) {
        if (mListener != null) {
            mListener.onClosePhoneOfflineFindEndAction(isSuccess);
        } else {
            warn(TAG, "notifyClosePhoneOfflineFindEnd - listener is null");
        }
    }

    private void notifyOpenPhoneFindEnd(boolean isSuccess) {
        if (mListener != null) {
            mListener.onOpenPhoneFindEndAction(isSuccess);
        } else {
            warn(TAG, "notifyOpenPhoneFindEnd - listener is null");
        }
    }

    private void notifyOpenPhoneOfflineFindEnd(boolean isSuccess) {
        if (mListener != null) {
            mListener.onOpenPhoneOfflineFindEndAction(isSuccess);
        } else {
            warn(TAG, "notifyOpenPhoneOfflineFindEnd - listener is null");
        }
    }

    private void notifySendLastLocationEnd(boolean isSuccess) {
        if (mListener != null) {
            mListener.onSendLastLocationEndAction(isSuccess);
        } else {
            warn(TAG, "notifySendLastLocationEnd - listener is null");
        }
    }

    /**
     * Default no-op methods let a host override only the flows it starts. Each method receives the
     * final outcome of one flow, and a flow reports it at most once from any single path.
     */
    public interface OpenOrCloseOperationHelperListener {
        /**
         * 开启寻回操作结束
         * @param isSuccess 是否成功
         */
        default void onOpenPhoneFindEndAction(boolean isSuccess) {
        }

        /**
         * 开启脱机寻回操作结束
         * @param isSuccess 是否成功
         */
        default void onOpenPhoneOfflineFindEndAction(boolean isSuccess) {
        }

        /**
         * 发送最后位置操作结束
         * @param isSuccess 是否成功
         */
        default void onSendLastLocationEndAction(boolean isSuccess) {
        }

        /**
         * 关闭寻回操作结束
         * @param isSuccess 是否成功
         */
        default void onClosePhoneFindEndAction(boolean isSuccess) {
        }

        /**
         * 关闭脱机寻回操作结束
         * @param isSuccess 是否成功
         */
        default void onClosePhoneOfflineFindEndAction(boolean isSuccess){}
    }
}
