/*
 * Drives the user-facing flows that turn device finding, offline finding and last-location sending
 * on or off, wrapping BusinessOpenOrCloseOperation with account checks, confirmation dialogs,
 * progress dialogs, toasts and statistics. Each public entry stores the helper passed to it in
 * mCurrentHelperObject. When a step needs another screen (login, password change, credential
 * confirmation, master key install), the helper starts it for result with one of the REQUEST_CODE
 * constants. That result must be passed into onReceiveRequestCode, which either calls the entry
 * again with the check already satisfied or ends the flow. Outcomes are reported through
 * OpenOrCloseOperationHelperListener, and release detaches the helper from its activity.
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import app.proxy.Logger;

import errors.DeviceAlreadyBoundException;

import res.Strings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.OperationProgressDialog;
import miuix.appcompat.app.ConfirmDialogBuilder;
import miuix.appcompat.app.ConfirmDialog;

import account.AccountUtils;

import keybox.MasterKeyUtils;

import location.LastLocationSettings;

import stat.StatHelper;

/**
 * 管理打开/关闭相关流程
 */
public class OpenOrCloseOperationHelper {
    private static final String TAG = "OpenOrCloseDeviceHelper";

    private static final String PACKAGE_ACCOUNT = "com.xiaomi.account";

    /**
     * Together with PACKAGE_ACCOUNT this forms the explicit component opened when the account has
     * no password. Its result returns as REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD.
     */
    private static final String SET_ACCOUNT_PASSWORD_ACTIVITY =
            "com.xiaomi.account.ui.ChangePasswordActivity";

    /**
     * Host activity for dialogs, toasts and startActivityForResult. release sets it to null, and
     * the asynchronous business callbacks below return early when they find it null.
     */
    private Activity mActivity;
    /**
     * Read once at construction and used only by showOpenOfflineFindDialog. The other paths
     * re-read the account each time, so they see a login made mid-flow.
     */
    private Account mAccount;
    private OpenOrCloseOperationHelperListener mListener;

    /**
     * Helper passed to the most recent public entry. onReceiveRequestCode ignores any result whose
     * helper argument differs, so results arriving before any flow started or after release are
     * dropped.
     */
    private OpenOrCloseOperationHelper mCurrentHelperObject;

    /**
     * Saved by closePhoneFind so that, after the password confirmation round trip,
     * REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD can replay the close with the same target.
     */
    private String closeOperationInParamTargetFid;

    /**
     * At most one progress dialog is held, because showProgressDialog dismisses the previous one
     * before creating another.
     */
    private OperationProgressDialog mProgressDialog;
    /**
     * Future of the pending AccountManager request. AccountStartActivityCallback consumes and
     * clears it, and a callback that runs while it is null does nothing.
     */
    private AccountManagerFuture<Bundle> mAccountManagerFuture;
    /**
     * Set on return from the change-password screen so the next openPhoneFind knows the
     * set-password dialog was already offered once. It is cleared when that second check still
     * finds no password.
     */
    private boolean isCheckedAccountPasswordNotSet = false;

    /**
     * Request codes for startActivityForResult and AccountStartActivityCallback.
     * onReceiveRequestCode switches on them, so they must stay distinct from each other.
     */
    public static final int REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT = 32;
    public static final int REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD = 33;
    public static final int REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD = 34;
    public static final int REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD = 35;
    public static final int REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY = 36;

    public static final int REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD = 48;
    public static final int REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD = 49;

    public static final int REQUEST_CODE_OPEN_SEND_LAST_LOCATION_CONFIRM_PASSWORD = 64;
    public static final int REQUEST_CODE_CLOSE_SEND_LAST_LOCATION_CONFIRM_PASSWORD = 65;

    /**
     * Result codes of the master key install screen. They serve only to label the failed_reason of
     * the open_offline_find_result statistic, and any other code apart from RESULT_CANCELED is
     * labelled UNKNOWN.
     */
    public static final int INSTALL_MASTER_KEY_RESULT_INVALID_PARAMETER = 1008;
    public static final int INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_NO_BIND_PHONE = 1122;
    public static final int INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_REQUEST = 1151;

    /**
     * A helper built before login keeps a null mAccount, so showOpenOfflineFindDialog will end the
     * offline flow without showing the dialog.
     */
    public OpenOrCloseOperationHelper(Activity activity, OpenOrCloseOperationHelperListener listener) {
        mActivity = activity;
        mListener = listener;
        mAccount = ExtraAccountManager.getXiaomiAccount(activity);
    }

    /**
     * The reference is cleared only when the dialog is still showing. A dialog already dismissed
     * stays referenced until the next showProgressDialog or release.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Because no activity is passed, AccountManager.addAccount returns the login screen intent in
     * the result bundle instead of launching it. AccountStartActivityCallback then starts that
     * intent for REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT.
     */
    private void addAccountAfterLoginConfirm() {
        Logger.log(3, null, TAG,
                "showLoginAccountDialog - click positive button");
        AccountManager accountManager =
                AccountManager.get(mActivity.getApplicationContext());
        final AccountStartActivityCallback callBack =
                new AccountStartActivityCallback(REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT);
        // Storing the future arms the callback; with it null the callback would return at once.
        mAccountManagerFuture = accountManager.addAccount("com.xiaomi",
                "brivator", null, new Bundle(),
                null, callBack, null);
    }

    /**
     * Negative button of the login dialog, which ends the open flow as failed without starting a
     * login.
     */
    private void cancelLoginAccount() {
        mListener.onOpenPhoneFindEndAction(false);
    }

    /**
     * Only button of the limit dialog, so closing it always reports the open flow as failed.
     */
    private void cancelExceedsLimit() {
        mListener.onOpenPhoneFindEndAction(false);
    }

    /**
     * Positive button of the offline find dialog. isNeedCheck is true when the dialog follows a
     * fresh open of device finding and false when it comes from openPhoneOfflineFind without a
     * master key. It selects the statistic event, and then the master key install screen is
     * started, whose result returns as REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY.
     */
    private void onOpenOfflineFindConfirm(boolean isNeedCheck) {
        Map<String, String> param = new HashMap<>();
        if (isNeedCheck) {
            param.put("click_element", mActivity.getString(Strings.open_offline_find_dialog_button_open));
            StatHelper.getInstance().trackClick("click_open_offline_find_dialog", param);
        }
        else {
            param.put("click_element", mActivity.getString(Strings.open_offline_find_dialog_other_button_open));
            StatHelper.getInstance().trackClick("click_find_setting_offline_find_dialog", param);
        }
        try {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.action.BRIVATOR_KEYBOX");
            intent.putExtra("appId", "finddevice");
            intent.putExtra("request_type", "createOrRecovery");
            intent.putExtra("auth_type", 17);
            mActivity.startActivityForResult(intent,
                    REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY);
        } catch (Exception e) {
            Logger.warn(TAG,
                    "showOpenOfflineFindDialog - no activity found" + e);
            Toast.makeText(mActivity, Strings.open_offline_find_failed_toast_message,
                    Toast.LENGTH_LONG).show();
            mListener.onOpenPhoneOfflineFindEndAction(false);
        }
    }

    /**
     * The cancel label is the same in both dialog variants, so only the event name depends on
     * isNeedCheck.
     */
    private void onOpenOfflineFindCancel(boolean isNeedCheck) {
        Map<String, String> param = new HashMap<>();
        param.put("click_element", mActivity.getString(Strings.open_offline_find_dialog_button_cancel));
        if (isNeedCheck) {
            StatHelper.getInstance().trackClick("click_open_offline_find_dialog", param);
        }
        else {
            StatHelper.getInstance().trackClick("click_find_setting_offline_find_dialog", param);
        }
        mListener.onOpenPhoneOfflineFindEndAction(false);
    }

    /**
     * Its result reaches onReceiveRequestCode, which reruns openPhoneFind whatever the result code
     * is.
     */
    private void openChangePasswordActivity() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    PACKAGE_ACCOUNT,
                    SET_ACCOUNT_PASSWORD_ACTIVITY));
            mActivity.startActivityForResult(intent, REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no activity found" + e);
        }
    }

    private void cancelSetAccountPassword() {
        mListener.onOpenPhoneFindEndAction(false);
    }

    /**
     * Shown by openPhoneFind when no account is signed in. The positive button starts the login
     * round trip and the negative button ends the flow.
     */
    private void showLoginAccountDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(mActivity);
        builder.setTitle(Strings.find_welcome_fragment_login_account_dialog_title);
        builder.setMessage(Strings.find_welcome_fragment_login_account_dialog_message);

        builder.setPositiveButton(Strings.find_welcome_fragment_login_account_dialog_button_login,
                (dialog, which) -> addAccountAfterLoginConfirm());

        builder.setNegativeButton(Strings.find_welcome_fragment_login_account_dialog_button_cancel,
                (dialog, which) -> cancelLoginAccount());

        builder.d();
        ConfirmDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when opening fails with the device-limit error code. The message is formatted with
     * this device's name, and an exposure event is recorded each time.
     */
    private void showOpenFindNumberExceedsLimitDialog() {
        Logger.log(3, null, TAG,
                "showOpenFindNumberExceedsLimitDialog");
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(mActivity);
        builder.setTitle(Strings.open_phone_failed_exceed_limit_dialog_title);
        builder.setMessage(mActivity.getString(
                Strings.open_phone_failed_exceed_limit_dialog_message,
                MiuiSettings.System.getDeviceName(mActivity)));
        builder.setPositiveButton(Strings.open_phone_failed_exceed_limit_dialog_button,
                (dialog, which) -> cancelExceedsLimit());
        builder.d();
        ConfirmDialog dialog = builder.create();
        dialog.show();

        StatHelper.getInstance().trackExpose("expose_device_number_exceeds_limit", null);
    }

    /**
     * isNeedCheck picks the texts and statistic names: true after device finding was just opened,
     * false when called from openPhoneOfflineFind.
     */
    private void showOpenOfflineFindDialog(boolean isNeedCheck) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(mActivity);
        builder.setTitle(isNeedCheck ? Strings.open_offline_find_dialog_title
                : Strings.open_offline_find_dialog_other_title);
        builder.setMessage(isNeedCheck ? Strings.open_offline_find_dialog_message
                : Strings.open_offline_find_dialog_other_message);

        builder.setPositiveButton(isNeedCheck ? Strings.open_offline_find_dialog_button_open
                : Strings.open_offline_find_dialog_other_button_open,
                (dialog, which) -> onOpenOfflineFindConfirm(isNeedCheck));

        builder.setNegativeButton(Strings.open_offline_find_dialog_button_cancel,
                (dialog, which) -> onOpenOfflineFindCancel(isNeedCheck));

        builder.d();
        ConfirmDialog dialog = builder.create();
        // The dialog is built first but shown only when an account exists and offline finding is
        // not restricted for it. Otherwise the offline flow ends as failed at once.
        if (mAccount == null || AccountUtils.isOfflineFindRestricted(mActivity, mAccount)) {
            mListener.onOpenPhoneOfflineFindEndAction(false);
        } else {
            dialog.show();
        }

        if (isNeedCheck) {
            StatHelper.getInstance().trackExpose("expose_open_offline_find_dialog", null);
        }
        else {
            StatHelper.getInstance().trackExpose("expose_find_setting_offline_find_dialog", null);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while a business task runs.
     * The mission-finish callbacks dismiss it.
     */
    private void showProgressDialog(int messageResId) {
        dismissProgressDialog();
        mProgressDialog = new OperationProgressDialog(mActivity);
        mProgressDialog.setMessage(
                mActivity.getString(messageResId));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The positive button opens the change-password screen, and the negative button ends the open
     * flow as failed.
     */
    private void showSetAccountPasswordDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(mActivity);
        builder.setTitle(Strings.find_welcome_fragemnt_set_account_dialog_password_title);
        builder.setMessage(Strings.find_welcome_fragment_set_account_pdialog_assword_message);

        builder.setPositiveButton(Strings.find_welcome_fragment_set_account_dialog_button_set,
                (dialog, which) -> openChangePasswordActivity());

        builder.setNegativeButton(Strings.find_welcome_fragment_set_account_dialog_button_cancel,
                (dialog, which) -> cancelSetAccountPassword());

        builder.d();
        ConfirmDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used both when the account has expired and when a caller asks for an explicit password
     * check. requestCode tells onReceiveRequestCode which flow to resume after the confirmation
     * screen.
     */
    private void verifyPasswordWhenAccountExpiration(int requestCode) {
        // When the activity is gone nothing is started and no listener call is made.
        if (mActivity == null || mActivity.isFinishing()) {
            Logger.log(3, null, TAG,
                    "verifyPasswordWhenAccountExpiration - activity is null or finish");
            return;
        }

        // The account is re-read rather than taken from mAccount, so an account signed in after
        // construction is the one confirmed.
        Account account = ExtraAccountManager.getXiaomiAccount(mActivity);
        AccountManager accountManager = AccountManager.get(mActivity.getApplicationContext());
        final AccountStartActivityCallback callBack =
                new AccountStartActivityCallback(requestCode);
        mAccountManagerFuture = accountManager.confirmCredentials(account,
                com.bumptech.glide.d_2.C(), null, callBack, null);
    }

    /**
     * When the account is expired or isNeedCheckPassword is true, the close first goes through
     * credential confirmation. onReceiveRequestCode then calls this method again with false, so
     * the second pass goes straight to BusinessOpenOrCloseOperation.closePhoneFind.
     */
    public void closePhoneFind(OpenOrCloseOperationHelper helper, String targetFid,
            boolean isNeedCheckPassword) {
        Logger.log(3, null, TAG, "closePhoneFind....");
        mCurrentHelperObject = helper;
        closeOperationInParamTargetFid = targetFid;

        // Expiry is read synchronously from AccountUtils here. openPhoneFind instead queries it
        // through BusinessOpenOrCloseOperation.
        boolean isAccountExpired = AccountUtils.isAccountExpired(mActivity);
        if (isAccountExpired || isNeedCheckPassword) {
            Logger.log(3, null, TAG,
                    "close device find, account expired or need confirm password");
            verifyPasswordWhenAccountExpiration(REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD);
        } else {
            BusinessOpenOrCloseOperation.closePhoneFind(mActivity, targetFid,
                    new BusinessOpenOrCloseOperation.BusinessClosePhoneFindListener() {
                        @Override
                        public void onClosePhoneFindMissionBegin() {
                            showProgressDialog(Strings.close_phone_progress_dialog_message);
                        }

                        @Override
                        public void onClosePhoneFindMissionFinish(
                                TaskClosePhoneFind.CloseResult results) {
                            dismissProgressDialog();
                            // If release ran while the task was pending, no toast or listener call
                            // is made.
                            if (mActivity == null) {
                                Logger.log(3, null, TAG,
                                        "onClosePhoneFindMissionFinish - activity is null");
                                return;
                            }
                            if (!results.success) {
                                Exception e = results.exception;
                                // A DeviceAlreadyBoundException may carry its own toast text.
                                // Without one, and for any other failure, the generic close
                                // failure toast is shown.
                                if (e instanceof DeviceAlreadyBoundException) {
                                    DeviceAlreadyBoundException boundException =
                                            (DeviceAlreadyBoundException) e;
                                    if (boundException.hasToastMessage()) {
                                        Toast.makeText(mActivity, boundException.getToastMessage(),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(mActivity,
                                                Strings.close_phone_failed_toast_message,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mActivity,
                                            Strings.close_phone_failed_toast_message,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // Reported for success and failure alike.
                            mListener.onClosePhoneFindEndAction(results.success);
                        }
                    });
        }
    }

    /**
     * Same two paths as closePhoneFind but without a target. The password replay arrives as
     * REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD.
     */
    public void closePhoneOfflineFind(OpenOrCloseOperationHelper helper,
            boolean isNeedCheckPassword) {
        Logger.log(3, null, TAG, "closePhoneOfflineFind....");
        mCurrentHelperObject = helper;

        boolean isAccountExpired = AccountUtils.isAccountExpired(mActivity);
        if (isAccountExpired || isNeedCheckPassword) {
            Logger.log(3, null, TAG,
                    "close device find, account expired or need confirm password");
            verifyPasswordWhenAccountExpiration(
                    REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD);
        } else {
            BusinessOpenOrCloseOperation.closePhoneOfflineFind(mActivity,
                    new BusinessOpenOrCloseOperation.BusinessClosePhoneOfflineFindListener() {
                        @Override
                        public void onClosePhoneOfflineFindMissionBegin() {
                            showProgressDialog(Strings.close_phone_offline_progress_dialog_message);
                        }

                        @Override
                        public void onClosePhoneOfflineFindMissionFinish(
                                boolean success) {
                            dismissProgressDialog();
                            if (mActivity == null) {
                                Logger.log(3, null, TAG,
                                        "onClosePhoneOfflineFindMissionFinish - activity is null");
                                return;
                            }
                            if (!success) {
                                Toast.makeText(mActivity,
                                        Strings.close_phone_offline_failed_toast_message,
                                        Toast.LENGTH_LONG).show();
                            }
                            mListener.onClosePhoneOfflineFindEndAction(success);
                        }
                    });
        }
    }

    /**
     * Resumes a flow when an activity started with one of the REQUEST_CODE constants returns.
     * AccountStartActivityCallback also calls it directly with RESULT_CANCELED when it obtained no
     * intent. Example: RESULT_OK for REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD calls
     * closePhoneFind again with the saved fid and false, while any other result code ends the
     * close flow as failed.
     */
    public void onReceiveRequestCode(OpenOrCloseOperationHelper helper, int requestCode,
            int resultCode, Intent data) {
        if (helper != mCurrentHelperObject) {
            Logger.log(3, null, TAG,
                    "receive other request, not work");
            return;
        }

        switch (requestCode) {
            // The result code is not read here; openPhoneFind rechecks the password itself. The
            // flag turns a password that is still missing into a failure rather than another
            // dialog.
            case REQUEST_CODE_OPEN_PHONE_FIND_SET_ACCOUNT_PASSWORD:
                isCheckedAccountPasswordNotSet = true;
                openPhoneFind(mCurrentHelperObject, false);
                break;
            case REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT:
                // Success is judged by whether an account now exists, not by resultCode. So even
                // the RESULT_CANCELED fallback continues when an account is present.
                Account account = ExtraAccountManager.getXiaomiAccount(mActivity);
                if (account != null) {
                    openPhoneFind(mCurrentHelperObject, false);
                } else {
                    Logger.warn(TAG,
                            "open phone find, login account failed");
                    mListener.onOpenPhoneFindEndAction(false);
                }
                break;
            case REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    openPhoneFind(mCurrentHelperObject, false);
                } else {
                    Logger.warn(TAG,
                            "open phone find, confirm password failed");
                    mListener.onOpenPhoneFindEndAction(false);
                }
                break;
            // Success is judged by whether the master key is now installed; resultCode only labels
            // a failure. Example: INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_NO_BIND_PHONE with no key
            // records failed_reason NO_BIND_PHONE and ends the offline flow as failed.
            case REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_INSTALL_MASTER_KEY:
                Map<String, String> param = new HashMap<>();
                if (!MasterKeyUtils.isMasterKeyInstalled(mActivity)) {
                    Logger.warn(TAG,
                            "open phone offline, install master key failed");
                    param.put("result", "failed");
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            param.put("failed_reason", "CANCELED");
                            break;
                        case INSTALL_MASTER_KEY_RESULT_INVALID_PARAMETER:
                            param.put("failed_reason", "INVALID_PARAMETER");
                            break;
                        case INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_NO_BIND_PHONE:
                            param.put("failed_reason", "NO_BIND_PHONE");
                            break;
                        case INSTALL_MASTER_KEY_RESULT_RESULT_ERROR_REQUEST:
                            param.put("failed_reason", "ERROR_REQUEST");
                            break;
                        default:
                            param.put("failed_reason", "UNKNOWN");
                            break;
                    }
                    mListener.onOpenPhoneOfflineFindEndAction(false);
                } else {
                    param.put("result", "success");
                    // With the key now installed, openPhoneOfflineFind skips the dialog and runs
                    // the business task.
                    openPhoneOfflineFind(mCurrentHelperObject);
                }
                // The statistic is recorded for both outcomes.
                StatHelper.getInstance().trackResult("open_offline_find_result", param);
                break;
            case REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    openPhoneOfflineFind(mCurrentHelperObject);
                } else {
                    Logger.warnDefaultTag(
                            "open phone offline find, confirm password failed");
                    mListener.onOpenPhoneOfflineFindEndAction(false);
                }
                break;
            case REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    closePhoneFind(mCurrentHelperObject, closeOperationInParamTargetFid, false);
                } else {
                    Logger.warnDefaultTag(
                            "close phone find, confirm password failed");
                    mListener.onClosePhoneFindEndAction(false);
                }
                break;
            case REQUEST_CODE_CLOSE_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    closePhoneOfflineFind(mCurrentHelperObject, false);
                } else {
                    Logger.warnDefaultTag(
                            "close phone offline find, confirm password failed");
                    mListener.onClosePhoneOfflineFindEndAction(false);
                }
                break;
            // The replay passes the enable value that chose this request code, so the setting ends
            // as the user asked.
            case REQUEST_CODE_OPEN_SEND_LAST_LOCATION_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    sendLastLocation(mCurrentHelperObject, true);
                } else {
                    Logger.warnDefaultTag(
                            "open send last location, confirm password failed");
                    mListener.onSendLastLocationEndAction(false);
                }
                break;
            case REQUEST_CODE_CLOSE_SEND_LAST_LOCATION_CONFIRM_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    sendLastLocation(mCurrentHelperObject, false);
                } else {
                    Logger.warnDefaultTag(
                            "close send last location, confirm password failed");
                    mListener.onSendLastLocationEndAction(false);
                }
                break;
            // Any code not listed above is only logged, and no listener call is made.
            default:
                Logger.log(3, null, TAG,
                        "receive request code invalid = "
                                + requestCode + ", not work");
                break;
        }
    }

    /**
     * Opens device finding in stages: sign-in, an asynchronous expiry query, a password-presence
     * check, optional credential confirmation, then the business task. Each stage that needs user
     * action leaves this method and resumes through onReceiveRequestCode, which calls back in with
     * isNeedCheckPassword false.
     */
    public void openPhoneFind(OpenOrCloseOperationHelper helper, boolean isNeedCheckPassword) {
        Logger.log(3, null, TAG, "openPhoneFind....");
        mCurrentHelperObject = helper;

        Account account = ExtraAccountManager.getXiaomiAccount(mActivity);
        // With no account the login dialog is shown, and the flow resumes from
        // REQUEST_CODE_OPEN_PHONE_FIND_LOGIN_ACCOUNT.
        if (account == null) {
            Logger.warn(TAG, "openPhoneFind, account is null");
            showLoginAccountDialog();
            return;
        }

        BusinessOpenOrCloseOperation.queryAccountExpired(mActivity,
                new BusinessOpenOrCloseOperation.BusinessQueryAccountExpiredListener() {
                    @Override
                    public void onQueryBegin() {
                        showProgressDialog(Strings.query_account_info);
                    }

                    @Override
                    public void onQueryFinish(boolean isAccountExpired) {
                        dismissProgressDialog();

                        if (mActivity == null) {
                            Logger.log(3, null, TAG,
                                    "onQueryFinish - activity is null");
                            return;
                        }

                        if (isAccountExpired) {
                            Logger.warn(TAG,
                                    "openPhoneFind, account expired");
                            verifyPasswordWhenAccountExpiration(
                                    REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD);
                        } else {
                            Account account = ExtraAccountManager.getXiaomiAccount(mActivity);
                            AccountManager am = AccountManager.get(mActivity);
                            // The flag is stored as account user data and compared as text. Only
                            // the exact string "true" counts, so a missing value (null) is treated
                            // as no password.
                            String hasPassword =
                                    am.getUserData(account, "has_password");
                            if (!TextUtils.equals(hasPassword, String.valueOf(true))) {
                                // The first miss shows the set-password dialog. Returning from
                                // that screen sets the flag, so a second miss ends the flow
                                // instead of looping.
                                if (isCheckedAccountPasswordNotSet) {
                                    Logger.log(3, null, TAG,
                                            "openPhoneFind, double check is account password not set");
                                    isCheckedAccountPasswordNotSet = false;
                                    mListener.onOpenPhoneFindEndAction(false);
                                } else {
                                    Logger.log(3, null, TAG,
                                            "openPhoneFind, check is account password not set");
                                    showSetAccountPasswordDialog();
                                }
                            } else {
                                Logger.log(3, null, TAG,
                                        "openPhoneFind, account has password, continue");

                                // Replays from onReceiveRequestCode pass false, so a confirmed
                                // password leads straight to the business task.
                                if (isNeedCheckPassword) {
                                    Logger.log(3, null, TAG,
                                            "openPhoneFind, need confirm password");
                                    verifyPasswordWhenAccountExpiration(
                                            REQUEST_CODE_OPEN_PHONE_FIND_CONFIRM_PASSWORD);
                                } else {
                                    BusinessOpenOrCloseOperation.openPhoneFind(mActivity,
                                            new BusinessOpenOrCloseOperation.BusinessOpenPhoneFindListener() {
                                                @Override
                                                public void onOpenPhoneFindMissionBegin() {
                                                    showProgressDialog(Strings.open_phone_progress_dialog_message);
                                                }

                                                @Override
                                                public void onOpenPhoneFindMissionFinish(
                                                        Pair<Boolean, Integer> results,
                                                        boolean isSecondDeviceExisted,
                                                        boolean isOfflineFindAvailable) {
                                                    dismissProgressDialog();
                                                    if (mActivity == null) {
                                                        Logger.log(3, null, TAG,
                                                                "onOpenPhoneFindMissionFinish - activity is null");
                                                        return;
                                                    }
                                                    // If a second device exists, the flow ends here,
                                                    // with a toast when offline finding is unavailable.
                                                    // With no second device, the offline find dialog is
                                                    // offered instead, and the outcome is reported
                                                    // through onOpenPhoneOfflineFindEndAction rather
                                                    // than onOpenPhoneFindEndAction.
                                                    if (results.first) {
                                                        if (isSecondDeviceExisted) {
                                                            if (!isOfflineFindAvailable) {
                                                                Toast.makeText(mActivity,
                                                                        Strings.open_offline_find_failed_toast_message,
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                            mListener.onOpenPhoneFindEndAction(true);
                                                        } else {
                                                            showOpenOfflineFindDialog(true);
                                                        }
                                                    } else {
                                                        // 86413: the number of devices with find enabled exceeds the limit
                                                        if (results.second != null
                                                                && 86413 == results.second) {
                                                            // The limit dialog's button reports the failure, so
                                                            // the listener is not called here.
                                                            showOpenFindNumberExceedsLimitDialog();
                                                        } else {
                                                            Toast.makeText(mActivity,
                                                                    Strings.open_phone_failed_toast_message,
                                                                    Toast.LENGTH_LONG).show();
                                                            mListener.onOpenPhoneFindEndAction(false);
                                                        }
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
     * Opens offline finding. An expired account first goes through credential confirmation, and a
     * missing master key goes through the offline find dialog and the install screen. The business
     * task runs only when both are satisfied. Both detours return through onReceiveRequestCode,
     * which calls this method again.
     */
    public void openPhoneOfflineFind(OpenOrCloseOperationHelper helper) {
        Logger.log(3, null, TAG, "openPhoneOfflineFind....");
        mCurrentHelperObject = helper;

        boolean isAccountExpired = AccountUtils.isAccountExpired(mActivity);
        if (isAccountExpired) {
            verifyPasswordWhenAccountExpiration(
                    REQUEST_CODE_OPEN_PHONE_OFFLINE_FIND_CONFIRM_PASSWORD);
        } else {
            boolean isMasterKeyInstalled = MasterKeyUtils.isMasterKeyInstalled(mActivity);
            if (!isMasterKeyInstalled) {
                showOpenOfflineFindDialog(false);
            } else {
                BusinessOpenOrCloseOperation.openPhoneOfflineFind(mActivity,
                        new BusinessOpenOrCloseOperation.BusinessOpenPhoneOfflineFindListener() {
                            @Override
                            public void onOpenPhoneOfflineFindMissionBegin() {
                                showProgressDialog(Strings.open_phone_offline_progress_dialog_message);
                            }

                            @Override
                            public void onOpenPhoneOfflineFindMissionFinish(
                                    boolean success) {
                                dismissProgressDialog();
                                if (mActivity == null) {
                                    Logger.log(3, null, TAG,
                                            "onOpenPhoneOfflineFindMissionFinish - activity is null");
                                    return;
                                }
                                if (!success) {
                                    Toast.makeText(mActivity,
                                            Strings.open_offline_find_failed_toast_message,
                                            Toast.LENGTH_LONG).show();
                                }
                                mListener.onOpenPhoneOfflineFindEndAction(success);
                            }
                        });
            }
        }
    }

    /**
     * Detaches the helper from the activity. Business callbacks that are still pending then find a
     * null activity, and a pending AccountManager callback finds a null future and returns.
     * mAccount and closeOperationInParamTargetFid are left unchanged.
     */
    public void release() {
        dismissProgressDialog();
        mActivity = null;
        mListener = null;
        mCurrentHelperObject = null;
        mProgressDialog = null;
        mAccountManagerFuture = null;
    }

    /**
     * open/close last location switch
     */
    public void sendLastLocation(OpenOrCloseOperationHelper helper, boolean isEnable) {
        // With an expired account the change waits for credential confirmation, using the open or
        // close request code so the replay restores isEnable. Otherwise the setting is applied,
        // then synced, and success is reported right after those two calls.
        Logger.log(3, null, TAG, "sendLastLocation....");
        mCurrentHelperObject = helper;

        int verifyPasswordRequestCode = isEnable
                ? REQUEST_CODE_OPEN_SEND_LAST_LOCATION_CONFIRM_PASSWORD
                : REQUEST_CODE_CLOSE_SEND_LAST_LOCATION_CONFIRM_PASSWORD;
        boolean isAccountExpired = AccountUtils.isAccountExpired(mActivity);
        if (isAccountExpired) {
            Logger.warn(TAG,
                "open phone find, account expired");
            verifyPasswordWhenAccountExpiration(verifyPasswordRequestCode);
        } else {
            LastLocationSettings.instance.setEnabled(mActivity, isEnable);
            LastLocationSettings.instance.syncEnabled(mActivity, isEnable);
            mListener.onSendLastLocationEndAction(true);
        }
    }

    /**
     * Receives the AccountManager result of addAccount or confirmCredentials and starts the
     * returned intent with the request code given at construction. Its result therefore reaches
     * onReceiveRequestCode under that code.
     */
    public class AccountStartActivityCallback implements AccountManagerCallback<Bundle> {
        private final int mRequestCode;

        public AccountStartActivityCallback(int requestCode) {
            mRequestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            // Clearing the future makes each request act once. After release the future is null,
            // so the callback returns before touching the null activity.
            if (mAccountManagerFuture == null) {
                return;
            }
            mAccountManagerFuture = null;
            Intent launch = null;
            try {
                Bundle result = accountManagerFuture.getResult();
                launch = (Intent) result.get(AccountManager.KEY_INTENT);
            } catch (AuthenticatorException | IOException | OperationCanceledException |
                    IllegalStateException e) {
                Logger.warn(TAG,
                        "get launch intent failed :" + e);
            }
            // Without an intent, whether from an exception or a bundle lacking one, the flow
            // proceeds as if the screen had been cancelled. Example: a failed confirmCredentials
            // for REQUEST_CODE_CLOSE_PHONE_FIND_CONFIRM_PASSWORD ends the close flow with false.
            if (launch != null) {
                mActivity.startActivityForResult(launch, mRequestCode);
            } else {
                onReceiveRequestCode(mCurrentHelperObject, mRequestCode,
                        Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Outcome callbacks, one for each flow. The defaults are empty, so an implementer overrides
     * only the flows it starts; success is false for cancels, failed checks and failed business
     * tasks.
     */
    public interface OpenOrCloseOperationHelperListener {
        default void onOpenPhoneFindEndAction(boolean success) {
        }

        default void onClosePhoneFindEndAction(boolean success) {
        }

        default void onOpenPhoneOfflineFindEndAction(boolean success) {
        }

        default void onClosePhoneOfflineFindEndAction(boolean success) {
        }

        default void onSendLastLocationEndAction(boolean success) {
        }
    }
}
