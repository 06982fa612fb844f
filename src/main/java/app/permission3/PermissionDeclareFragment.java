/*
 * Shows the find-device permission screen in one of two modes, chosen by an int argument. In
 * declare mode the user ticks phone, location and SMS checkboxes, and the accept button finishes
 * the host activity with RESULT_OK only when the required boxes are ticked; otherwise a dialog
 * asks again. In revoke mode the button opens a confirmation dialog that starts a chain:
 * AccountManager confirms the account's credentials, the authenticator's intent is started for a
 * result, and on RESULT_OK a background task turns find-device off and finishes the activity.
 * Fields keep the pending future, task and dialogs so that onDestroy can cancel or dismiss them,
 * and checkbox states survive recreation through the saved-instance bundle.
 */
package app.permission3;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.ui.findstatuspage.HeaderFooterWrapperPreference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.dalvebex.ConnectivityHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.os.Build;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.preference.TextPreference;

import app.bluetooth.LoginParams;

import ui.BasePreferenceFragment;

import app.proxy.Logger;

/**
 * Uses the inherited activity field for dialogs, connectivity checks and finishing, so the
 * handlers below expect the fragment to be attached.
 */
public class PermissionDeclareFragment extends BasePreferenceFragment implements View.OnClickListener {
    public static final String PURPOSE_EXTRA = "intent_purpose";
    public static final int  PURPOSE_DECLARE = 0;
    public static final int PURPOSE_REVOKE = 1;

    /**
     * Handed to AccountConfirmCallback for startActivityForResult and matched again in
     * onActivityResult before the close task starts.
     */
    public static final int REQUEST_CODE_CONFIRM = 0x40;

    /**
     * These three keys are used only in the saved-instance bundle and are separate from the
     * preference keys looked up in bindPreferences.
     */
    public static final String PHONE_PERMISSION_KEY = "phone_permission_switch";
    public static final String LOCATION_PERMISSION_KEY = "key_location_permission_switch";
    public static final String SMS_PERMISSION_KEY = "key_sms_permission_switch";

    public CheckBoxPreference phonePreference;
    public CheckBoxPreference smsPreference;
    public CheckBoxPreference locationPreference;
    public ProgressDialog mProgressDialog;
    /**
     * Non-null while a close is running: startCloseTask rejects a second start, and
     * handleCloseResult or onDestroy clears it.
     */
    public CloseFindDeviceTask closeTask;
    /**
     * Non-null while confirmCredentials is pending; the callback clears it and onDestroy cancels
     * it.
     */
    public AccountManagerFuture<Bundle> confirmFuture;
    public AlertDialog confirmDialog;
    public AlertDialog revokeDialog;

    public int purpose;

    public HeaderFooterWrapperPreference headerPreference;
    public PreferenceCategory switchCategory;
    public PreferenceCategory declareCategory;
    public TextPreference phoneTextPreference;
    public TextPreference smsTextPreference;

    /**
     * The purpose goes into the arguments bundle so it is still there when the system recreates
     * the fragment and onCreate reads it back.
     */
    public static PermissionDeclareFragment newInstance(int purpose) {
        PermissionDeclareFragment fragment = new PermissionDeclareFragment();
        Bundle args = new Bundle();
        args.putInt(PURPOSE_EXTRA, purpose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // If the key is absent, getInt yields 0, which is PURPOSE_DECLARE.
        purpose = arguments.getInt(PURPOSE_EXTRA);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.find_device_permission_declare_preference, rootKey);
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.find_device_permission_declare_layout, container, false);
        ViewGroup prefContainer = rootView.findViewById(R.id.fl_pref_container);
        // The preference list is placed inside the custom layout's container, so the accept button
        // sits outside the scrolling list.
        View prefView = super.onCreateView(inflater, prefContainer, savedInstanceState);
        prefContainer.addView(prefView);


        TextView mAcceptBtn = rootView.findViewById(R.id.accept_btn);
        TextView mAcceptPromptTv = rootView.findViewById(R.id.accept_btn_prompt);
        mAcceptBtn.setOnClickListener(this);
        if (purpose == PURPOSE_REVOKE) {
            mAcceptBtn.setText(R.string.btn_revoke_permission);
            mAcceptPromptTv.setVisibility(View.GONE);
        } else {
            mAcceptBtn.setText(R.string.accept_use_permissions);
            mAcceptPromptTv.setVisibility(View.VISIBLE);
        }
        // Order matters: bindPreferences fills the fields the next two calls use, and
        // updatePreferenceState resets every box to unchecked in declare mode, so
        // restoreCheckedState must run afterwards or the restored ticks would be lost.
        bindPreferences();
        updatePreferenceState();
        restoreCheckedState(savedInstanceState);
        return rootView;
    }

    public final void bindPreferences() {
        // These keys must match the preference XML; a missing key leaves the field null, and later
        // calls on it throw.
        headerPreference = (HeaderFooterWrapperPreference) findPreference("permissionHeader");
        switchCategory = (PreferenceCategory) findPreference("permissionSwitch");
        phonePreference = (CheckBoxPreference) findPreference("phonePermission");
        locationPreference = (CheckBoxPreference) findPreference("locationPermission");
        smsPreference = (CheckBoxPreference) findPreference("smsPermission");
        declareCategory = (PreferenceCategory) findPreference("permissionDeclare");
        phoneTextPreference = (TextPreference) findPreference("phonePermissionText");
        smsTextPreference = (TextPreference) findPreference("smsPermissionText");
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent because the view is handed to the wrapper preference rather
        // than attached here.
        View headerView = layoutInflater.inflate(R.layout.find_device_permission_declare_header, null);
        headerPreference.addHeaderFooterView(headerView);
    }

    public final void updatePreferenceState() {
        if (purpose == PURPOSE_DECLARE) {
            switchCategory.setVisible(true);
            phonePreference.setChecked(false);
            locationPreference.setChecked(false);
            smsPreference.setChecked(false);
            declareCategory.setVisible(false);
        } else {
            switchCategory.setVisible(false);
            declareCategory.setVisible(true);
        }
        // With no network, the phone and SMS entries in both categories are hidden, leaving only
        // location; onClick applies the same rule when deciding what must be ticked.
        boolean hasNetwork = ConnectivityHelper.getInstance(activity).isConnected();
        if (!hasNetwork) {
            phonePreference.setVisible(false);
            smsPreference.setVisible(false);
            phoneTextPreference.setVisible(false);
            smsTextPreference.setVisible(false);
        }

        // Tablets keep the phone entries but show SIM-information wording on both the checkbox and
        // the text variant.
        if (hasNetwork && Build.IS_TABLET) {
            phonePreference.setTitle(R.string.find_permission_phone_sim_info_title);
            phonePreference.setSummary(R.string.find_permission_phone_sim_info_summary);
            phoneTextPreference.setTitle(R.string.find_permission_phone_sim_info_title);
            phoneTextPreference.setSummary(R.string.find_permission_phone_sim_info_summary);
        }
    }

    public final void restoreCheckedState(Bundle savedInstanceState) {
        // Null on first creation, so the boxes keep the values set by updatePreferenceState.
        if (savedInstanceState != null) {
            phonePreference.setChecked(savedInstanceState.getBoolean(PHONE_PERMISSION_KEY));
            locationPreference.setChecked(savedInstanceState.getBoolean(LOCATION_PERMISSION_KEY));
            smsPreference.setChecked(savedInstanceState.getBoolean(SMS_PERMISSION_KEY));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are set only in onCreateView, so they may still be null here; the helper then
        // stores false.
        outState.putBoolean(PHONE_PERMISSION_KEY, isPreferenceChecked(phonePreference));
        outState.putBoolean(LOCATION_PERMISSION_KEY, isPreferenceChecked(locationPreference));
        outState.putBoolean(SMS_PERMISSION_KEY, isPreferenceChecked(smsPreference));
    }

    public final boolean isPreferenceChecked(CheckBoxPreference pref) {
        if (pref != null) {
            return pref.isChecked();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accept_btn) {
            if (purpose == PURPOSE_DECLARE) {
                boolean isAllAccept;
                // Connectivity is checked again at click time: online, all three boxes must be
                // ticked; offline, location alone is enough.
                if (ConnectivityHelper.getInstance(activity).isConnected()) {
                    isAllAccept = phonePreference.isChecked() && locationPreference.isChecked() && smsPreference.isChecked();
                } else {
                    isAllAccept = locationPreference.isChecked();
                }

                if (isAllAccept) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // If any required box is unticked, the user is asked to accept all permissions
                    // instead of the screen closing.
                    showAcceptDialog();
                }
            } else if (purpose == PURPOSE_REVOKE) {
                showRevokeDialog();
            }
        }
    }

    /**
     * Receives the result of confirmCredentials; because no handler is passed, it runs on the main
     * thread.
     */
    public class AccountConfirmCallback implements AccountManagerCallback<Bundle> {
        public final int requestCode;

        public AccountConfirmCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            // After onDestroy has cancelled and cleared confirmFuture, a late callback returns
            // here without starting an activity.
            if (confirmFuture == null) {
                return;
            }
            confirmFuture = null;
            Intent intent = null;
            try {
                Bundle bundle = accountManagerFuture.getResult();
                // If getResult throws, the exception is only logged, intent stays null, and the
                // user remains on the screen.
                intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            } catch (OperationCanceledException e) {
                Logger.logException(e);
            } catch (IOException e) {
                Logger.logException(e);
            } catch (AuthenticatorException e) {
                Logger.logException(e);
            }
            // The authenticator supplies the screen that asks the user to confirm the account
            if (intent != null) {
                startActivityForResult(intent, requestCode);
            }
        }
    }

    public final void confirmAccountCredentials() {
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        // Without the account, the revoke flow stops silently.
        if (account == null) {
            return;
        }
        Bundle options = LoginParams.createLoginBundle();
        AccountManagerCallback<Bundle> callback = new AccountConfirmCallback(REQUEST_CODE_CONFIRM);
        // Passing a null activity makes AccountManager return the confirmation intent in the
        // result bundle instead of launching it, which is why the callback starts it itself.
        confirmFuture = AccountManager.get(activity)
                .confirmCredentials(account, options, null, callback, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Credentials confirmed: turn find-device off
        if (requestCode == REQUEST_CODE_CONFIRM && resultCode == Activity.RESULT_OK) {
            startCloseTask();
        }
    }

    public final void startCloseTask() {
        // Guards against a second concurrent close, since only handleCloseResult or onDestroy
        // resets the field.
        if (closeTask != null) {
            throw new IllegalStateException("mOpenCloseFindDeviceTask != null");
        }
        closeTask = new CloseFindDeviceTask(activity, this);
        closeTask.execute();
    }

    /**
     * Static and holding only a weak reference, so a pending close does not keep a destroyed
     * fragment alive; the application context outlives the fragment for the same reason.
     */
    public static class CloseFindDeviceTask extends AsyncTask<Void, Void, Boolean> {
        public final Context appContext;
        public final WeakReference<PermissionDeclareFragment> fragmentRef;

        /**
         * Written on the background thread and read in onPostExecute on the main thread.
         */
        public Exception closeException;

        public CloseFindDeviceTask(Context context, PermissionDeclareFragment fragment) {
            this.appContext = context.getApplicationContext();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(appContext);
            try {
                manager.close();
                return true;
            } catch (RemoteException e) {
                closeException = e;
                return false;
            } catch (InterruptedException e) {
                // Restores the interrupt flag; cancel(true) from onDestroy can interrupt this
                // thread and end up here.
                Thread.currentThread().interrupt();
                closeException = e;
                return false;
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                closeException = e;
                return false;
            } finally {
                // Runs on every path, so the manager obtained above is released whether close
                // succeeds or throws.
                manager.release();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner is up before the close
            // begins.
            PermissionDeclareFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showProgressDialog();
            }
        }

        @Override
        public void onPostExecute(Boolean isSucceed) {
            super.onPostExecute(isSucceed);
            // If the fragment has been collected, the result is dropped; a cancelled task never
            // reaches this method.
            PermissionDeclareFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleCloseResult(isSucceed, closeException);
            }
        }
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog first so a repeated call leaves no orphan window; it cannot
        // be cancelled, so the user cannot back out while the close runs.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(getString(R.string.brivator_find_device_close_progress));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public final void handleCloseResult(Boolean isSucceed, Exception exception) {
        dismissProgressDialog();
        closeTask = null;
        // Only a RemoteException produces a toast; an interrupted close or a manager exception
        // just removes the spinner and leaves the screen as it was.
        if (!isSucceed) {
            if (exception instanceof RemoteException) {
                CharSequence text = getString(R.string.brivator_find_device_close_fail);
                text += ": RPC ERROR";
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        } else {
            // On success, the activity finishes without setting a result.
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses open dialogs so none is left attached to the dying activity, then cancels
        // pending account and close work so their callbacks find nothing to act on.
        dismissProgressDialog();
        dismissAcceptDialog();
        dismissRevokeDialog();
        if (confirmFuture != null) {
            confirmFuture.cancel(true);
            confirmFuture = null;
        }
        if (closeTask != null) {
            closeTask.cancel(true);
            closeTask = null;
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public final void showAcceptDialog(){
        dismissAcceptDialog();
        // The positive button has no listener, so nothing here runs when the user chooses to
        // accept; only the negative button ends the screen.
        confirmDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.accept_all_permission_title)
                .setMessage(R.string.accept_all_permission_content)
                .setPositiveButton(R.string.accept_all_positive, null)
                .setNegativeButton(R.string.brivator_confusion_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The click can arrive after the activity is gone, so it is
                                // checked before finishing.
                                if (activity != null && !activity.isDestroyed()) {
                                    // Cleared before finishing so that dismissAcceptDialog in
                                    // onDestroy does not act on the already closed dialog.
                                    confirmDialog = null;
                                    activity.finish();
                                }
                            }
                        })
                .show();
    }

    public final void dismissAcceptDialog(){
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public final void showRevokeDialog(){
        dismissRevokeDialog();
        revokeDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.revoke_permission_title)
                .setMessage(R.string.revoke_permission_content)
                .setNegativeButton(R.string.brivator_confusion_cancel, null)
                .setPositiveButton(R.string.brivator_confusion_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity != null && !activity.isDestroyed()) {
                                    revokeDialog = null;
                                    // Confirming is the first step of the revoke chain, which
                                    // continues through the account callback and onActivityResult
                                    // to the close task.
                                    confirmAccountCredentials();
                                }
                            }
                        })
                .show();
    }

    public final void dismissRevokeDialog(){
        if (revokeDialog != null) {
            revokeDialog.dismiss();
            revokeDialog = null;
        }
    }

}
