/*
 * Shows a guide screen before erasing a device's data. onCreate reads the device from its
 * arguments, and onCreateView adds one preference whose image and name are filled when the
 * preference's listener fires. Then it sets up the single bottom button. The button either asks
 * the host activity to show the contact-based erase screen, or confirms account credentials
 * through AccountManager. In that case the returned prompt intent goes through
 * activityResultLauncher, and an OK result sends the erase command. While resumed, a listener on
 * the erase business singleton finishes the host activity with a result code; onPause clears it.
 */
package com.xiaomi.finddevice.ui;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceGroup;

import com.bumptech.glide.Glide;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.protocol.FDevice;

import widget.ViewInsetHelper;

import java.io.IOException;

import app.proxy.Logger;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.AppCompatActivity;

import ui.BasePreferenceFragment;

import app.bluetooth.DeviceImageCache;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.LoginParams;

public class EraseDataGuideFragment extends BasePreferenceFragment {
    public static final String LOG_TAG = "EraseDataGuideFragment_Log";
    /**
     * Set in onAttach by casting the host context. Later code also casts it to EraseDataActivity,
     * so the host must be that activity.
     */
    public AppCompatActivity activity;
    /**
     * Read from the "device_info" argument in onCreate. setupActionBarAndButton and
     * loadDeviceImage use it without null checks, so the fragment has to be created through
     * newInstance.
     */
    public FDevice deviceInfo;
    public View rootView;
    public ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Non-null only while a credential confirmation is pending. The callback clears it, so each
     * request is handled at most once.
     */
    public AccountManagerFuture<Bundle> accountFuture;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    /**
     * Runs when confirmCredentials completes. No Activity is passed to that call, so
     * AccountManager returns the password prompt as a KEY_INTENT intent instead of showing it, and
     * this callback launches it.
     */
    public class ConfirmCredentialsCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            // A null future means no request is pending, so a late or repeated callback returns
            // without doing anything.
            if (accountFuture == null) {
                return;
            }
            accountFuture = null;
            Intent intent = null;
            try {
                // The future is already done when the callback runs, so getResult does not wait.
                // Any failure is only logged and leaves intent null, which means nothing is
                // launched.
                Bundle result = accountManagerFuture.getResult();
                intent = (Intent) result.get(AccountManager.KEY_INTENT);
            } catch (AuthenticatorException | IOException | OperationCanceledException | IllegalStateException e) {
                Logger.error(LOG_TAG, "get launch intent failed :" + e);
            }
            if (intent != null) {
                activityResultLauncher.launch(intent);
            }
        }
    }

    public static EraseDataGuideFragment newInstance(FDevice fDevice) {
        EraseDataGuideFragment fragment = new EraseDataGuideFragment();
        Bundle args = new Bundle();
        args.putParcelable("device_info", fDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceInfo = getArguments().getParcelable("device_info");
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.erase_data_preference_fragment, container, false);
        FrameLayout mainContainer = rootView.findViewById(R.id.main_container);
        View pageView = super.onCreateView(inflater, container, savedInstanceState);
        mainContainer.addView(pageView);

        // Both calls come after inflation because they need the preference screen created by
        // super.onCreateView and the rootView holding the button.
        initPreference();
        setupActionBarAndButton();

        LinearLayout bottomContainer = rootView.findViewById(R.id.bottom_container);
        ViewInsetHelper.applyInsets(rootView, bottomContainer);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        EraseDataBusiness.getInstance(activity).setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, a successful erase finishes the activity with code 17 and the device, and
        // an erase error finishes it with 19 and no data. Cancel events are ignored on this
        // screen.
        EraseDataBusiness.getInstance(activity).setListener(new EraseDataBusiness.EraseDataStateListener() {
            @Override
            public void onEraseData(FDevice fDevice) {
                Intent data = new Intent();
                data.putExtra("device_info", fDevice);
                EraseDataActivity act = (EraseDataActivity) activity;
                act.finishWithResult(17, data);
            }

            @Override
            public void onEraseDataError(ErrorEvent errorEvent) {
                EraseDataActivity act = (EraseDataActivity) activity;
                act.finishWithResult(19, null);
            }

            @Override
            public void onCancelErase(FDevice fDevice) {
            }

            @Override
            public void onCancelEraseError(ErrorEvent errorEvent) {
            }
        });
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.empty_preference, rootKey);
    }

    /**
     * Adds one guide preference to the empty screen. Its image and name are set in the listener
     * callback through loadDeviceImage, not here.
     */
    private void initPreference() {
        PreferenceGroup pg = getPreferenceScreen();
        EraseDataGuidePreference preference = new EraseDataGuidePreference(activity);
        getPreferenceScreen().addPreference(preference);
        preference.setListener(() -> loadDeviceImage(preference));
    }

    public final void loadDeviceImage(EraseDataGuidePreference preference) {
        // A non-empty cached image URL is used first. Otherwise a default drawable is chosen by
        // device type, and a type other than "pad" or "phone" leaves the icon unset. The name is
        // set in every case.
        String imageUrl = DeviceImageCache.getImageUrl(this.deviceInfo, "0");
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(preference.getDeviceIcon());
        } else if ("pad".equals(this.deviceInfo.getDeviceType())) {
            Glide.with(this).load(R.drawable.ic_pad_default).into(preference.getDeviceIcon());
        } else if ("phone".equals(this.deviceInfo.getDeviceType())) {
            Glide.with(this).load(R.drawable.ic_phone_default).into(preference.getDeviceIcon());
        }
        preference.getDeviceName().setText(DeviceNameUtils.getDeviceNameForDevice(this.deviceInfo));
    }

    public final void setupActionBarAndButton() {
        miuix.appcompat.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.erase_data_guide_title);
            actionBar.setExpandState(1);
        }

        PrimaryProgressButton winButton = rootView.findViewById(R.id.btn_positive);
        // If the wipe info reports contact support, the button opens the contact-entry screen. If
        // the wipe info is missing or support is off, it falls back to account verification and a
        // direct erase.
        if (deviceInfo.getWipeInfo() != null && deviceInfo.getWipeInfo().getSupportContact()) {
            winButton.setText(R.string.erase_data_guide_btn_text);
            winButton.setOnClickListener(this::onContactEraseClick);
        } else {
            winButton.setText(R.string.erase_data_setting_btn_erase);
            winButton.setOnClickListener(this::onAccountVerifyClick);
        }
        // The launcher is registered during view creation, before any click can use it. Its result
        // goes to onVerifyResult together with this button.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (result) -> onVerifyResult(winButton, result));
    }

    public final void onContactEraseClick(View view) {
        EraseDataActivity act = (EraseDataActivity) activity;
        act.showFragment("erase_data_setting");
    }

    public final void onAccountVerifyClick(View view) {
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        AccountManager accountManager = AccountManager.get(activity.getApplicationContext());
        // A null activity makes the result carry the prompt intent for the callback, and a null
        // handler runs the callback on the main thread. Storing the future marks the request as
        // pending.
        accountFuture = accountManager.confirmCredentials(account, LoginParams.createLoginBundle(), null,
                new ConfirmCredentialsCallback(), null);
    }

    // Sends the erase command once the account credentials have been confirmed.
    public final void onVerifyResult(PrimaryProgressButton winButton, ActivityResult result) {
        // Any other result code leaves the button untouched, so verification can be started again.
        if (result.getResultCode() == Activity.RESULT_OK) {
            winButton.setText(R.string.erase_data_setting_btn_erasing);
            winButton.setEnabled(false);
            winButton.setLoadingStatus(true);
            // This path sends an empty contact string. The button stays disabled and loading until
            // the listener set in onResume finishes the screen with 17 or 19.
            EraseDataBusiness.getInstance(activity).sendEraseDataCommand(deviceInfo, "");
        }
    }
}
