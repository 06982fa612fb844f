/*
 * Shows the confirmation screen for erasing a device's data and sends the erase command once the
 * user's account credentials are confirmed. The erase button asks AccountManager to confirm the
 * Xiaomi account. ConfirmCredentialsCallback launches the returned intent through confirmLauncher.
 * On an OK result, the typed password goes to EraseDataBusiness.sendEraseDataCommand. Erase
 * results come back through the listener that onResume registers and onPause clears. Success
 * finishes the host EraseDataActivity with code 17 and the device, an error finishes it with 19,
 * and cancel finishes it with 16.
 */
package com.xiaomi.finddevice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.protocol.FDevice;

import app.bluetooth.LoginParams;
import app.proxy.Logger;

import java.io.IOException;

import miui.accounts.ExtraAccountManager;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.appcompat.app.AppCompatActivity;

import widget.ViewInsetHelper;

import ui.BasePreferenceFragment;

public class EraseDataSettingFragment extends BasePreferenceFragment {
   public static final String LOG_TAG = "EraseDataSettingFragment_Log";
   /**
    * Set in onAttach by casting the host. A host that is not an AppCompatActivity throws
    * ClassCastException, and the finish calls below also cast it to EraseDataActivity.
    */
   public AppCompatActivity activity;
   public View rootView;
   public PrimaryProgressButton eraseButton;
   public ProgressButton cancelButton;
   public FDevice deviceInfo;
   /**
    * Stays null until the preference invokes its listener. The confirmation result handler
    * dereferences it, so the preference must have bound before the credential check returns.
    */
   public ClearableEditText passwordInput;
   public ActivityResultLauncher<Intent> confirmLauncher;
   /**
    * Non-null only while a credential confirmation is pending; the callback clears it before
    * handling the result. A second click before the callback runs replaces the pending future.
    */
   public AccountManagerFuture<Bundle> credentialFuture;

   @Override
   public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
      setPreferencesFromResource(FindDeviceResources.Xml.empty_preference, rootKey);
   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      this.activity = (AppCompatActivity)context;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.getArguments() != null) {
         this.deviceInfo = this.getArguments().getParcelable("device_info");
      }

   }

   @NonNull
   @Override
   public View onCreateView(
           @NonNull LayoutInflater inflater,
           @Nullable ViewGroup container,
           @Nullable Bundle savedInstanceState
   ) {
      this.rootView = inflater.inflate(
              FindDeviceResources.Layout.erase_data_preference_fragment, container, false
      );
      FrameLayout mainContainer = this.rootView.findViewById(FindDeviceResources.Id.main_container);
      // The preference list built by the superclass is nested inside the custom layout, which also
      // holds the bottom buttons. Its preference screen must exist before addErasePreference adds
      // to it.
      mainContainer.addView(super.onCreateView(inflater, container, savedInstanceState));
      this.addErasePreference();
      // initViews must come before initListeners, because the listeners are attached to the button
      // fields that initViews looks up.
      this.initViews();
      this.initListeners();
      LinearLayout bottomContainer = this.rootView.findViewById(FindDeviceResources.Id.bottom_container);
      ViewInsetHelper.applyInsets(this.rootView, bottomContainer);
      return this.rootView;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Setting the business listener to null here, and setting it again in onResume, limits erase
      // callbacks to the time this fragment is resumed.
      EraseDataBusiness.getInstance(this.activity).setListener(null);
   }

   @Override
   public void onResume() {
      super.onResume();
      EraseDataBusiness.getInstance(this.activity).setListener(
              new EraseDataBusiness.EraseDataStateListener() {
                 @Override
                 public void onCancelErase(FDevice device) {
                 }

                 @Override
                 public void onCancelEraseError(ErrorEvent errorEvent) {
                 }

                 @Override
                 public void onEraseData(FDevice device) {
                    // The erased device travels back under the same "device_info" key that
                    // newInstance uses for arguments.
                    Intent data = new Intent();
                    data.putExtra("device_info", device);
                    ((EraseDataActivity) EraseDataSettingFragment.this.activity)
                            .finishWithResult(17, data);
                 }

                 @Override
                 public void onEraseDataError(ErrorEvent errorEvent) {
                    ((EraseDataActivity)EraseDataSettingFragment.this.activity).finishWithResult(19, null);
                 }
              }
      );
   }

   private void addErasePreference() {
      EraseDataSettingPreference preference = new EraseDataSettingPreference(this.activity);
      this.getPreferenceScreen().addPreference(preference);
      // The lambda captures the preference so the fragment can pick up its input field once the
      // preference calls back.
      preference.setListener(() -> EraseDataSettingFragment.this.bindPasswordInput(preference));
   }

   private void initViews() {
      miuix.appcompat.app.ActionBar actionBar = this.getActionBar();
      if (actionBar != null) {
         actionBar.setTitle(FindDeviceResources.StringRes.erase_data_setting_title);
         actionBar.setExpandState(1);
      }

      this.eraseButton = this.rootView.findViewById(FindDeviceResources.Id.btn_positive);
      this.eraseButton.setText(FindDeviceResources.StringRes.erase_data_setting_btn_erase);
      View bottomContainerNegative = this.rootView.findViewById(FindDeviceResources.Id.bottom_container_negative);
      bottomContainerNegative.setVisibility(View.VISIBLE);
      this.cancelButton = this.rootView.findViewById(FindDeviceResources.Id.btn_negative);
      this.cancelButton.setText(FindDeviceResources.StringRes.erase_data_setting_btn_cancel);
   }

   private void initListeners() {
      this.eraseButton.setOnClickListener(this::onConfirmClick);
      this.cancelButton.setOnClickListener(this::onCancelClick);
      // Registration happens in onCreateView, before the fragment reaches the started state that
      // the Activity Result API requires. Any result code other than the OK value leaves the
      // inputs enabled and sends nothing.
      this.confirmLauncher = this.registerForActivityResult(
              new ActivityResultContracts.StartActivityForResult(),
              result -> {
                 // -1 is the "OK" result code of the credential confirmation
                 if (result.getResultCode() == -1) {
                    String password = this.passwordInput.getText().toString();
                    // Inputs are locked and the button shows loading before the command goes out.
                    // Nothing in this class re-enables them, because every erase outcome finishes
                    // the activity.
                    this.disableInputs();
                    this.eraseButton.setLoadingStatus(true);
                    this.eraseButton.setText(FindDeviceResources.StringRes.erase_data_setting_btn_erasing);
                    EraseDataBusiness.getInstance(this.activity).sendEraseDataCommand(this.deviceInfo, password);
                 }
              }
      );
   }

   public final void bindPasswordInput(EraseDataSettingPreference preference) {
      this.passwordInput = preference.getPhoneInput();
   }

   private void onConfirmClick(View view) {
      Account account = ExtraAccountManager.getXiaomiAccount(this.activity);
      Bundle loginBundle = LoginParams.createLoginBundle();
      // With a null activity, AccountManager does not start the confirmation UI itself but returns
      // its intent under KEY_INTENT. With a null handler, the callback runs on the main thread.
      this.credentialFuture = AccountManager.get(this.activity.getApplicationContext())
              .confirmCredentials(account, loginBundle, null, new ConfirmCredentialsCallback(), null);
   }

   private void onCancelClick(View view) {
      ((EraseDataActivity)this.activity).finishWithResult(16, null);
   }

   /**
    * Stores the device in the arguments, so onCreate can read it back, including after the
    * fragment is recreated.
    */
   public static EraseDataSettingFragment newInstance(FDevice fDevice) {
      EraseDataSettingFragment fragment = new EraseDataSettingFragment();
      Bundle args = new Bundle();
      args.putParcelable("device_info", fDevice);
      fragment.setArguments(args);
      return fragment;
   }

   private void disableInputs() {
      this.passwordInput.setEnabled(false);
      this.eraseButton.setEnabled(false);
      this.cancelButton.setEnabled(false);
   }

   /**
    * Turns the AccountManager result into a launch of the confirmation screen through
    * confirmLauncher.
    */
   public class ConfirmCredentialsCallback implements AccountManagerCallback<Bundle> {
      @Override
      public void run(AccountManagerFuture<Bundle> future) {
         // Only handle the result while a confirmation request is pending
         if (EraseDataSettingFragment.this.credentialFuture != null) {
            EraseDataSettingFragment.this.credentialFuture = null;

            Intent intent = null;
            try {
               // getResult can throw for a failed, cancelled or unfinished request. Those cases
               // are logged and no intent is launched, so the user can tap erase again.
               Bundle bundle = future.getResult();
               intent = (Intent)bundle.get(AccountManager.KEY_INTENT);
            } catch (AuthenticatorException | IOException | OperationCanceledException | IllegalStateException e) {
               Logger.w(EraseDataSettingFragment.LOG_TAG, "get launch intent failed :" + e);
            }

            if (intent != null) {
               EraseDataSettingFragment.this.confirmLauncher.launch(intent);
            }

         }
      }
   }
}
