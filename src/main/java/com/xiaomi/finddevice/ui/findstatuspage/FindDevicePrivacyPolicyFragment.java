/*
 * Runs the privacy settings screen: it links to the agreement, privacy-policy and permission
 * pages, and offers an entry that revokes the user's agreement. Revoking runs in a fixed order. If
 * the last find-device status is open, a confirmation dialog leads to an account credential check,
 * and the intent that check returns is started for a result. An OK result starts
 * CloseFindDeviceTask, and only a successful close opens the privacy dialog; when the status is
 * not open, the privacy dialog opens directly. That dialog's confirm button unlocks after a
 * ten-second countdown and starts WithdrawFindDeviceTask, whose success finishes the activity with
 * RESULT_OK. The revoke entry stays disabled for the whole flow and is re-enabled on each cancel
 * or failure, while the fields hold the single live task, progress dialog and timer.
 */
package com.xiaomi.finddevice.ui.findstatuspage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.bluetooth.LoginParams;
import common.ServiceConstants;
import app.bluetooth.UIUtils;

import app.device.common.AppVersionChecker;

import account.DeviceIdProviders;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import app.proxy.Logger;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManager;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.preference.TextPreference;

import net.dalvebex.ConnectivityHelper;

import stat.StatClient;
import stat.StatClient.StatException;
import stat.StatClient.StatFailException;

import ui.BasePreferenceFragment;

public class FindDevicePrivacyPolicyFragment extends BasePreferenceFragment {

    /**
     * Bundle key under which mWaitingResult survives recreation, so the revoke entry stays
     * disabled while the credential screen is still open.
     */
    public static final String KEY_WAITING_RESULT = "key_waiting_result";

    /**
     * Preference keys that must exist in the XML loaded in onCreatePreferences, since
     * findPreference results for CHECK_PERMISSION and REVOKE_AGREEMENT are used without null
     * checks.
     */
    public static final String CHECK_PERMISSION = "checkPermission";
    public static final String CHECK_USER_AGREEMENT = "checkUserAgreement";
    public static final String CHECK_PRIVACY_POLICY = "checkPrivacyPolicy";
    public static final String REVOKE_AGREEMENT = "revokeAgreement";

    /**
     * The privacy confirm button is locked for 10,000 ms in total, and its label is refreshed
     * every 1,000 ms, so it counts down whole seconds.
     */
    public static final int COUNTDOWN_MILLIS = 10000;
    public static final int COUNTDOWN_INTERVAL_MILLIS = 1000;

    /**
     * Passed through CredentialCallback to startActivityForResult and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CREDENTIALS = 64;

    public static final String SECURITY_CENTER_PACKAGE = "com.miui.securitycenter";
    public static final String ACTION_APP_PERM_EDITOR = "miui.intent.action.APP_PERM_EDITOR_PRIVATE";

    /**
     * Cached in setupPreferences; setRevokeEnabled dereferences it, so it must be set before any
     * enable change.
     */
    public TextPreference mRevokeAgreementPreference;
    /**
     * Only one timer lives at a time, because showPrivacyDialog cancels any earlier one before
     * creating a new one.
     */
    public CountDownTimer mCountDownTimer;

    /**
     * Non-null while a close runs; startCloseTask refuses to start while this is set, and
     * handleCloseResult clears it.
     */
    public CloseFindDeviceTask mOpenCloseFindDeviceTask;
    public WithdrawFindDeviceTask mWithdrawFindDeviceAndStatTask;

    /**
     * Shared by the close and withdraw flows, so a non-null value means one of them is still
     * running.
     */
    public ProgressDialog mProgressDialog;
    public AlertDialog mRevokeDialog;
    public AlertDialog mPrivacyDialog;
    /**
     * Pending confirmCredentials request; CredentialCallback ignores its result once this is null,
     * which onDestroy ensures.
     */
    public AccountManagerFuture<Bundle> mCredentialsFuture;
    /**
     * True from the moment the credential intent is started until onActivityResult, and saved in
     * onSaveInstanceState.
     */
    public boolean mWaitingResult;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(FindDeviceResources.Xml.find_device_privacy_policy_preference, rootKey);
    }

    @Override
    public String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(FindDeviceResources.StringRes.privacy_settings);
        }
        if (savedInstanceState != null) {
            mWaitingResult = savedInstanceState.getBoolean(KEY_WAITING_RESULT, false);
        }
        // Needs the restored mWaitingResult, since setupPreferences disables the revoke entry when
        // it is true.
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseDialogs();
        cancelCountdownTimer();

        // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
        // neither result handler runs on the destroyed fragment.
        if (mOpenCloseFindDeviceTask != null) {
            mOpenCloseFindDeviceTask.cancel(true);
            mOpenCloseFindDeviceTask = null;
        }
        if (mWithdrawFindDeviceAndStatTask != null) {
            mWithdrawFindDeviceAndStatTask.cancel(true);
            mWithdrawFindDeviceAndStatTask = null;
        }
        // Cancelling the future and nulling the field makes a late CredentialCallback return
        // without acting.
        if (mCredentialsFuture != null) {
            mCredentialsFuture.cancel(true);
            mCredentialsFuture = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_WAITING_RESULT, mWaitingResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any request code, so a later recreation no longer holds the revoke entry
        // disabled.
        mWaitingResult = false;

        if (requestCode == REQUEST_CODE_CREDENTIALS) {
            // The entry is re-enabled even on RESULT_OK; a cancelled or failed check ends the flow
            // here with nothing else done.
            setRevokeEnabled(true);

            if (resultCode == Activity.RESULT_OK) {
                startCloseTask();
            }
        }
    }

    /**
     * Receives the confirmCredentials result; the weak reference lets the fragment be collected
     * while the request is still pending.
     */
    public static class CredentialCallback implements AccountManagerCallback<Bundle> {

        public final WeakReference<FindDevicePrivacyPolicyFragment> mFragmentRef;
        public final int mRequestCode;

        public CredentialCallback(int requestCode, FindDevicePrivacyPolicyFragment fragment) {
            this.mRequestCode = requestCode;
            this.mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            FindDevicePrivacyPolicyFragment fragment = mFragmentRef.get();
            // Drops a result that arrives after onDestroy cleared mCredentialsFuture or after the
            // fragment was collected.
            if (fragment == null || fragment.mCredentialsFuture == null) {
                return;
            }
            fragment.mCredentialsFuture = null;

            // Stays null if getResult throws or the bundle has no KEY_INTENT, and that case
            // re-enables the revoke entry below.
            Intent intent = null;
            try {
                Bundle bundle = future.getResult();
                intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            } catch (OperationCanceledException e) {
                Logger.error(e);
            } catch (IOException e) {
                Logger.error(e);
            } catch (AuthenticatorException e) {
                Logger.error(e);
            }

            if (intent != null) {
                // Set before the activity is started, so onSaveInstanceState records it if the
                // fragment is recreated while that screen is shown.
                fragment.mWaitingResult = true;
                fragment.startActivityForResult(intent, mRequestCode);
            } else {
                fragment.setRevokeEnabled(true);
            }
        }
    }

    /**
     * Closes the find-device status off the main thread and holds the application context rather
     * than the fragment's host.
     */
    public static class CloseFindDeviceTask extends AsyncTask<Void, Void, Boolean> {
        public final Context mContext;
        public final WeakReference<FindDevicePrivacyPolicyFragment> mFragmentRef;

        public Exception mException;

        public CloseFindDeviceTask(Context context, FindDevicePrivacyPolicyFragment fragment) {
            mContext = context.getApplicationContext();
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // The manager is released in the finally block on every path, including the
            // interrupted one.
            FindDeviceStatusManager statusManager = FindDeviceStatusManager.obtain(mContext);
            try {
                statusManager.close();
                return true;
            } catch (RemoteException e) {
                // Kept for onPostExecute, where only a RemoteException produces a toast.
                mException = e;
                return false;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                mException = e;
                return false;
            } finally {
                statusManager.release();
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FindDevicePrivacyPolicyFragment fragment = mFragmentRef.get();
            // If the fragment was collected there is nothing to update, so the result is dropped.
            if (fragment != null) {
                fragment.handleCloseResult(result, mException);
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute and first clears the progress dialog and task
     * reference, so that startWithdrawTask's precondition holds afterwards.
     */
    private void handleCloseResult(Boolean success, Exception exception) {
        UIUtils.dismissDialogOnUiThread(mProgressDialog);
        mProgressDialog = null;
        mOpenCloseFindDeviceTask = null;

        if (!success) {
            // Toast the error when we get a RemoteException
            if (exception instanceof RemoteException) {
                String errorResult = getString(FindDeviceResources.StringRes.brivator_find_device_close_fail);
                Toast.makeText(activity, errorResult + ": RPC ERROR", Toast.LENGTH_SHORT).show();
            }
            // Any failure, including a FindDeviceStatusManagerException that shows no toast,
            // returns the screen to idle.
            setRevokeEnabled(true);
        } else {
            // The privacy dialog is offered only after the close has succeeded.
            showPrivacyDialog();
        }
    }

    /**
     * Withdraws the agreement through FindDeviceStatusManager and then reports a stat event; only
     * the withdraw call decides the Boolean result.
     */
    public static class WithdrawFindDeviceTask extends AsyncTask<Void, Void, Boolean> {
        public final Context mContext;
        public final WeakReference<FindDevicePrivacyPolicyFragment> mFragmentRef;
        public Exception mException;

        public WithdrawFindDeviceTask(Context context, FindDevicePrivacyPolicyFragment fragment) {
            mContext = context.getApplicationContext();
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            FindDeviceStatusManager client = FindDeviceStatusManager.obtain(mContext);
            try {
                client.withdraw();
            } catch (RemoteException e) {
                mException = e;
                return false;
            } catch (InterruptedException e) {
                mException = e;
                return false;
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                mException = e;
                return false;
            } finally {
                // The manager is released before the stat report, which does not use it.
                client.release();
            }
            // A failed stat report does not fail the withdrawal
            try {
                // The auth type label depends on whether AppVersionChecker reports that password
                // login is supported.
                String authType = AppVersionChecker.INSTANCE.isPasswordLoginSupported(mContext)
                        ? "miaccount" : "xiaomicloud";
                StatClient.report(mContext, authType, DeviceIdProviders.getProvider().getDeviceId(mContext),
                        ServiceConstants.ServicePackage.FIND_DEVICE.pkg, "1.0.0");
            } catch (StatException e) {
                Logger.warn("stat failed. ", e);
            } catch (StatFailException e) {
                Logger.warn("stat failed. ", e);
            }
            // Reached only after withdraw succeeded, whatever the stat outcome was.
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            FindDevicePrivacyPolicyFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onWithdrawResult(success, mException);
            }
        }
    }

    /**
     * Dismisses and forgets every dialog; each field may already be null if its dialog was never
     * shown or was already closed.
     */
    private void releaseDialogs() {
        UIUtils.dismissDialogOnUiThread(mRevokeDialog);
        mRevokeDialog = null;
        UIUtils.dismissDialogOnUiThread(mPrivacyDialog);
        mPrivacyDialog = null;
        UIUtils.dismissDialogOnUiThread(mProgressDialog);
        mProgressDialog = null;
    }

    /**
     * Does nothing when no timer exists, so the dialog handlers call it unconditionally.
     */
    public final void cancelCountdownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void setupPreferences() {
        // The permission entry is hidden when the checked package does not advertise support,
        // though its intent is still set below.
        if (!isPermissionInstructionSupported(activity)) {
            findPreference(CHECK_PERMISSION).setVisible(false);
        }
        setPreferenceIntentByKey(CHECK_USER_AGREEMENT, new Intent(activity, LicenseActivity.class));
        setPreferenceIntentByKey(CHECK_PRIVACY_POLICY, new Intent(activity, GDPRLicenseActivity.class));
        setPreferenceIntentByKey(CHECK_PERMISSION, createPermissionIntent());

        mRevokeAgreementPreference = (TextPreference) findPreference(REVOKE_AGREEMENT);
        // The click disables the entry at once so repeated taps cannot start a second flow; each
        // later path re-enables it.
        setPreferenceListenerByKey(REVOKE_AGREEMENT, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setRevokeEnabled(false);
                FindDeviceStatusManagerInternal statusManager = FindDeviceStatusManagerInternal.get(activity);
                // An open last status must be closed first, which requires the credential check;
                // otherwise the privacy dialog opens directly.
                if (statusManager.isLastStatusOpen()) {
                    showRevokeDialog();
                } else {
                    showPrivacyDialog();
                }
                return true;
            }
        });
        // Restores the disabled state after recreation while a credential result is still pending.
        if (mWaitingResult) {
            setRevokeEnabled(false);
        }
    }

    private void startCloseTask() {
        // Precondition: no close or withdraw may be running; a second call throws instead of
        // creating a duplicate task and dialog.
        if (mOpenCloseFindDeviceTask != null || mProgressDialog != null) {
            throw new IllegalArgumentException("mOpenCloseFindDeviceTask != null || mProgressDialog != null");
        }

        mOpenCloseFindDeviceTask = new CloseFindDeviceTask(activity, this);
        mOpenCloseFindDeviceTask.execute();

        // The spinner cannot be cancelled, which keeps the user on the screen until
        // handleCloseResult dismisses it.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(getString(FindDeviceResources.StringRes.brivator_find_device_close_progress));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void requestAccountCredentials() {
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        // Without an account there is nothing to confirm, so the flow ends here and the entry is
        // re-enabled.
        if (account == null) {
            setRevokeEnabled(true);
            return;
        }
        Bundle options = LoginParams.createLoginBundle();
        AccountManager am = AccountManager.get(activity);
        CredentialCallback callback = new CredentialCallback(REQUEST_CODE_CREDENTIALS, this);
        // With no activity given, AccountManager puts the prompt in the result bundle as
        // KEY_INTENT instead of launching it, and a null handler runs the callback on the main
        // thread.
        mCredentialsFuture = am.confirmCredentials(account, options, null, callback, null);
    }

    public final void showRevokeDialog() {
        // Each button and the cancel listener return early if the activity is gone, and otherwise
        // clear mRevokeDialog; cancel and back re-enable the entry, while OK moves to the
        // credential check with the entry still disabled.
        mRevokeDialog = new AlertDialog.Builder(activity)
                .setTitle(FindDeviceResources.StringRes.revoke_privacy_title)
                .setMessage(FindDeviceResources.StringRes.revoke_block_by_find_device)
                .setNegativeButton(FindDeviceResources.StringRes.brivator_confusion_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity == null
                                || activity.isDestroyed()) {
                            return;
                        }
                        mRevokeDialog = null;
                        setRevokeEnabled(true);
                    }
                })
                .setPositiveButton(FindDeviceResources.StringRes.brivator_confusion_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity == null
                                        || activity.isDestroyed()) {
                                    return;
                                }
                                mRevokeDialog = null;
                                requestAccountCredentials();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity == null
                                || activity.isDestroyed()) {
                            return;
                        }
                        mRevokeDialog = null;
                        setRevokeEnabled(true);
                    }
                })
                .show();
    }

    public final void showPrivacyDialog() {
        // The negative button confirms and the neutral button cancels; cancelling or backing out
        // also stops the countdown so its ticks stop touching the button.
        mPrivacyDialog = new AlertDialog.Builder(activity)
                .setTitle(FindDeviceResources.StringRes.revoke_privacy_title)
                .setMessage(Html.fromHtml(getContext().getString(FindDeviceResources.StringRes.revoke_privacy_content)))
                .setButtonForceVertical(true)
                .setNegativeButton(FindDeviceResources.StringRes.revoke_privacy_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity == null
                                        || activity.isDestroyed()) {
                                    return;
                                }
                                mPrivacyDialog = null;
                                startWithdrawTask();
                            }
                        })
                .setNeutralButton(FindDeviceResources.StringRes.brivator_confusion_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity == null
                                        || activity.isDestroyed()) {
                                    return;
                                }
                                mPrivacyDialog = null;
                                setRevokeEnabled(true);
                                cancelCountdownTimer();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity == null
                                || activity.isDestroyed()) {
                            return;
                        }
                        mPrivacyDialog = null;
                        setRevokeEnabled(true);
                        cancelCountdownTimer();
                    }
                })
                .show();
        // Lets the links inside the HTML message be followed when tapped.
        TextView message = mPrivacyDialog.getMessageView();
        message.setMovementMethod(LinkMovementMethod.getInstance());

        // The confirm button stays disabled until the countdown has finished
        final Button button = mPrivacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setEnabled(false);
        // Replaces any timer left over from an earlier dialog.
        cancelCountdownTimer();
        mCountDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows the seconds left rounded up: with 9,400 ms left, 9400 / 1000 is
                // 9, plus 1 gives 10.
                button.setText(String.format(Locale.getDefault(), "%s(%d)",
                        getString(FindDeviceResources.StringRes.revoke_privacy_confirm),
                        millisUntilFinished / COUNTDOWN_INTERVAL_MILLIS + 1));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(FindDeviceResources.StringRes.revoke_privacy_confirm);
            }
        }.start();
    }

    /**
     * Connectivity is checked before the precondition, so with no network the user only gets a
     * toast and the entry is re-enabled.
     */
    public final void startWithdrawTask() {
        ConnectivityHelper connHelper = ConnectivityHelper.getInstance(activity);
        if (!connHelper.isConnected()) {
            Toast.makeText(activity, FindDeviceResources.StringRes.error_network, Toast.LENGTH_SHORT).show();
            setRevokeEnabled(true);
            return;
        }
        // Same precondition as startCloseTask, and it relies on handleCloseResult having already
        // cleared mProgressDialog.
        if (mWithdrawFindDeviceAndStatTask != null || mProgressDialog != null) {
            throw new IllegalArgumentException("mWithdrawFindDeviceAndStatTask != null || mProgressDialog != null");
        }

        mWithdrawFindDeviceAndStatTask = new WithdrawFindDeviceTask(activity, this);
        mWithdrawFindDeviceAndStatTask.execute();

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(getString(FindDeviceResources.StringRes.ks_update_wait));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public final void setRevokeEnabled(boolean enabled) {
        mRevokeAgreementPreference.setEnabled(enabled);
    }

    /**
     * Clears the progress dialog and task reference and re-enables the entry, then either logs and
     * toasts the failure or finishes the activity.
     */
    public final void onWithdrawResult(Boolean success, Exception exception) {
        UIUtils.dismissDialogOnUiThread(mProgressDialog);
        mProgressDialog = null;
        mWithdrawFindDeviceAndStatTask = null;
        setRevokeEnabled(true);
        if (!success) {
            Logger.warn("revoke failed. ", exception);
            Toast.makeText(activity, FindDeviceResources.StringRes.revoke_privacy_failed, Toast.LENGTH_SHORT).show();
        } else {
            finishWithResult();
        }
    }

    /**
     * Builds an intent for the permission editor with the app's package name as an extra, limited
     * by setPackage to a single target package.
     */
    public final Intent createPermissionIntent() {
        Intent intent = new Intent(ACTION_APP_PERM_EDITOR);
        intent.setPackage(SECURITY_CENTER_PACKAGE);
        intent.putExtra("extra_pkgname", "com.xiaomi.finddevice");
        return intent;
    }

    /**
     * Returns RESULT_OK to whoever started this activity and then closes it after a successful
     * withdrawal.
     */
    public final void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Reads a boolean flag from another package's manifest metadata; a null context, a missing
     * package, null metadata or an absent key all give false.
     */
    public static boolean isPermissionInstructionSupported(Context context) {
        if (context == null) return false;
        try {
            Bundle bundle = context.getPackageManager().getPackageInfo(
                    "com.lbe.security.miui", PackageManager.GET_META_DATA).applicationInfo.metaData;
            if (bundle == null) return false;
            return bundle.getBoolean("miui.supportPermissionInstruction", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(e);
            return false;
        }
    }
}
