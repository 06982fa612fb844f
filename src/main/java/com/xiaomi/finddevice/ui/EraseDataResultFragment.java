/*
 * Shows the result screen for a device with an erase already set up, and lets the user change the
 * contact, send the erase again or cancel it. onCreate reads the device and derives canReErase.
 * onCreateView adds one result preference and sets up both buttons, and the preference's listener
 * later binds the device views and the contact field. Clicks send erase or cancel commands through
 * the erase business singleton. Its listener, registered while resumed, finishes the host activity
 * with one result code per outcome.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceGroup;

import com.bumptech.glide.Glide;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.wipe.EraseDataBusiness;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.WipeExecutionStatus;

import widget.ViewInsetHelper;

import app.proxy.Logger;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

import ui.BasePreferenceFragment;

import app.bluetooth.DeviceImageCache;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.DeviceUtils;

public class EraseDataResultFragment extends BasePreferenceFragment {

    public static final String LOG_TAG = "EraseDataResultFragment_Log";
    public AppCompatActivity activity;
    public FDevice deviceInfo;
    public View rootView;
    /**
     * The cancel button's container is shown only when DeviceUtils reports cancel support. In
     * re-erase mode the button leaves the screen with code 16; otherwise it offers to cancel the
     * erase.
     */
    public ProgressButton cancelButton;
    public PrimaryProgressButton winButton;
    /**
     * This flag swaps the buttons' roles: the positive button sends the erase again, and the
     * negative one just leaves.
     */
    public boolean canReErase;
    /**
     * Assigned in bindPreference, so it stays null until the preference listener has run.
     * onEraseButtonClick and disableInputs depend on it.
     */
    public ClearableEditText contactInput;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    public static EraseDataResultFragment newInstance(FDevice fDevice) {
        EraseDataResultFragment fragment = new EraseDataResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("device_info", fDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The canReErase check reads the wipe info and its execution info without null checks,
            // so the device passed in must carry both. Without arguments the flag stays false.
            deviceInfo = getArguments().getParcelable("device_info");
            // Re-erasing is offered when an enabled erase command timed out.
            canReErase = deviceInfo.getWipeInfo().getStatus().equals("enable")
                    && deviceInfo.getWipeInfo().getExecutionInfo().getStatusEnum() == WipeExecutionStatus.TIMEOUT;
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.erase_data_preference_fragment, container, false);
        FrameLayout container0 = rootView.findViewById(R.id.main_container);
        container0.addView(super.onCreateView(inflater, container, savedInstanceState));

        initPreference();
        // bindClickListeners must run after setupActionBarAndButtons, because that method assigns
        // both buttons it uses.
        setupActionBarAndButtons();
        bindClickListeners();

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
        // Outcome codes are: erase success 18 with the device, erase error 19, cancel success 20
        // with the device, and cancel error 21. Errors carry no data.
        EraseDataBusiness.getInstance(activity).setListener(new EraseDataBusiness.EraseDataStateListener() {
            @Override
            public void onEraseData(FDevice fDevice) {
                Intent data = new Intent();
                data.putExtra("device_info", fDevice);
                EraseDataActivity act = (EraseDataActivity) activity;
                act.finishWithResult(18, data);
            }

            @Override
            public void onEraseDataError(ErrorEvent errorEvent) {
                EraseDataActivity act = (EraseDataActivity) activity;
                act.finishWithResult(19, null);
            }

            @Override
            public void onCancelErase(FDevice fDevice) {
                Intent data = new Intent();
                data.putExtra("device_info", fDevice);
                EraseDataActivity act = (EraseDataActivity) activity;
                act.finishWithResult(20, data);
            }

            @Override
            public void onCancelEraseError(ErrorEvent errorEvent) {
                EraseDataActivity act = (EraseDataActivity) activity;
                act.finishWithResult(21, null);
            }
        });
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.empty_preference, rootKey);
    }

    private void initPreference() {
        PreferenceGroup pg = getPreferenceScreen();
        EraseDataResultPreference preference = new EraseDataResultPreference(activity);
        getPreferenceScreen().addPreference(preference);
        preference.setListener(() -> bindPreference(preference));
    }

    private void setupActionBarAndButtons() {
        miuix.appcompat.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.erase_data_result_title);
            actionBar.setExpandState(1);
        }
        winButton = rootView.findViewById(R.id.btn_positive);
        winButton.setText(R.string.erase_data_result_btn_save);
        // The button stays disabled until ContactTextWatcher sees a changed contact, unless the
        // re-erase branch below enables it.
        winButton.setEnabled(false);

        cancelButton = rootView.findViewById(R.id.btn_negative);
        // cancelButton is looked up in every case, but its container is made visible only here.
        // The warning color is applied only when the button cancels the erase rather than leaving.
        if (DeviceUtils.supportsCancelWipeCommand(deviceInfo)) {
            rootView.findViewById(R.id.bottom_container_negative).setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.erase_data_result_btn_cancel_erase);
            if (!canReErase) {
                cancelButton.setTextColor(activity.getResources().getColor(R.color.lost_mode_btn_waring_text_color));
            }
        }

        if (canReErase) {
            winButton.setText(R.string.erase_data_result_btn_re_erase);
            winButton.setEnabled(true);
        }
    }

    private void bindClickListeners() {
        this.winButton.setOnClickListener(this::onEraseButtonClick);
        this.cancelButton.setOnClickListener(this::onNegativeButtonClick);
    }

    public final void onEraseButtonClick(View view) {
        String phoneNumber = contactInput.getText().toString();
        // Outside re-erase mode, an unchanged contact sends nothing: with stored contact "123" and
        // input "123", the activity finishes with 18 and no data. In re-erase mode the command is
        // sent even if the number is the same.
        if (!canReErase && phoneNumber.equals(deviceInfo.getWipeInfo().getContact())) {
            Logger.info(LOG_TAG, "phoneNumber is same");
            EraseDataActivity act = (EraseDataActivity) activity;
            act.finishWithResult(18, null);
            return;
        }
        // The entered text becomes the new contact. The inputs stay disabled until the listener
        // finishes the activity.
        EraseDataBusiness.getInstance(activity).sendEraseDataCommand(deviceInfo, phoneNumber);
        winButton.setLoadingStatus(true);
        disableInputs();
    }

    public final void onNegativeButtonClick(View view) {
        // In re-erase mode this button leaves with code 16 and sends nothing. Otherwise it asks
        // for confirmation before cancelling.
        if (canReErase) {
            ((EraseDataActivity) activity).finishWithResult(16, null);
        } else {
            showCancelEraseDialog();
        }
    }

    public final void showCancelEraseDialog() {
        // The dialog is not cancelable, so one of its buttons must be picked. The button labelled
        // for erasing only closes the dialog through onDialogNoop, and the other button confirms
        // the cancel.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cancel_erase_data_dialog_title)
                .setMessage(R.string.cancel_erase_data_dialog_message)
                .setPositiveButton(R.string.cancel_erase_data_dialog_button_erase,
                        EraseDataResultFragment::onDialogNoop).setNegativeButton(R.string.cancel_erase_data_dialog_button_confirm_cancel,
                        this::onCancelEraseConfirmed).
                setCancelable(false).create().show();
    }

    public final void onCancelEraseConfirmed(DialogInterface dialogInterface, int i) {
        // Inputs are locked before the command is sent, so these buttons cannot start a second
        // erase or cancel. The outcome arrives through the listener as 20 or 21.
        disableInputs();
        cancelButton.setLoadingStatus(true);
        cancelButton.setText(R.string.erase_data_setting_btn_canceling);
        EraseDataBusiness.getInstance(activity).sendCancelCommand(deviceInfo);
    }

    public static void onDialogNoop(DialogInterface dialogInterface, int i) {
    }

    public final void disableInputs() {
        contactInput.setEnabled(false);
        winButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Called from the preference listener set in initPreference. It fills the name and icon with
     * the same URL-then-type fallback as the guide screen, and shows the timeout hint only in
     * re-erase mode.
     */
    public final void bindPreference(EraseDataResultPreference preference) {
        preference.getDeviceName().setText(DeviceNameUtils.getDeviceNameForDevice(this.deviceInfo));
        String imageUrl = DeviceImageCache.getImageUrl(deviceInfo, "0");
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(preference.getDeviceIcon());
        } else if ("pad".equals(deviceInfo.getDeviceType())) {
            Glide.with(this).load(R.drawable.ic_pad_default).into(preference.getDeviceIcon());
        } else if ("phone".equals(deviceInfo.getDeviceType())) {
            Glide.with(this).load(R.drawable.ic_phone_default).into(preference.getDeviceIcon());
        }
        if (canReErase) {
            preference.getTimeoutHint().setVisibility(View.VISIBLE);
        }
        contactInput = preference.getPhoneInput();
        String existingContact = deviceInfo.getWipeInfo().getContact();
        // The stored contact is filled in before the watcher is attached, so this first text does
        // not enable the save button. Only later edits that differ from it do.
        contactInput.setText(existingContact);
        contactInput.addTextChangedListener(new ContactTextWatcher(this, existingContact));
    }

    /**
     * Used by ContactTextWatcher to enable the button.
     */
    public PrimaryProgressButton getEraseButton() {
        return winButton;
    }

}
