/*
 * Shows a lost-mode setup form for the device passed in its arguments and sends the lost command
 * when the user confirms. onCreateView places the preference list inside the layout's main
 * container and adds a LostModeSettingPreference, whose listener later runs bindPreference to grab
 * its input views. The lock button checks the phone number, uses the hint text when the message is
 * empty, locks every input and hands the request to LostBusiness. The outcome comes back through
 * the listener registered in onResume, which closes the host LostModeActivity with result 17 on
 * success or 19 on error; cancel closes it with 16.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.lost.LostBusiness;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;

import app.proxy.Logger;
import app.stat.StatTracker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import widget.ViewInsetHelper;

import java.util.HashMap;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.androidbasewidget.widget.StateEditText;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;
import miuix.slidingwidget.widget.SlidingSwitchCompat;

import ui.BasePreferenceFragment;

public class LostModeSettingFragment extends BasePreferenceFragment {
    public static final String LOG_TAG = "LostModeSettingFragment_Log";
    /**
     * Passed with a count of 0 to the message counter string when the form is bound; the watcher
     * attached to the message board gets the counter view.
     */
    public static final int MAX_MESSAGE_LENGTH = 200;

    /**
     * Cached in onAttach, so it is set before onCreate and every view callback; it is cast to
     * LostModeActivity throughout, so the host must be that class.
     */
    public AppCompatActivity activity7;

    public View rootView;
    public PrimaryProgressButton primaryButton;
    public ProgressButton cancelButton;

    public ClearableEditText phoneNumberInput;
    public SlidingSwitchCompat slidingSwitch;
    public StateEditText messageBoard;

    /**
     * Read in onCreate from the "device_info" argument that newInstance stores.
     */
    public FDevice device;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // The empty preference XML only provides a screen; initPreference adds the real content to
        // it.
        setPreferencesFromResource(FindDeviceResources.Xml.empty_preference, rootKey);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity7 = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getArguments() != null){
            device = (FDevice) this.getArguments().getParcelable("device_info");
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(FindDeviceResources.Layout.lost_mode_preference_fragment, container, false);
        FrameLayout mainLayout = rootView.findViewById(FindDeviceResources.Id.main_container);
        // super.onCreateView builds the preference list, which is nested in main_container so the
        // bottom buttons stay outside the scrolling list.
        mainLayout.addView(super.onCreateView(inflater, container, savedInstanceState));

        // Order matters: initPreference needs the preference screen created just above, initViews
        // needs rootView and device, and bindClickListeners needs the buttons initViews looks up.
        initPreference();
        initViews();
        bindClickListeners();

        LinearLayout BottomLayout = rootView.findViewById(FindDeviceResources.Id.bottom_container);

        ViewInsetHelper.applyInsets(rootView, BottomLayout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is kept while paused so a lost result that arrives while the page is not
        // visible still finishes the activity; it is cleared only when the fragment is destroyed.
        LostBusiness.getInstance(activity7).setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatTracker.getInstance().trackExpose("expose_lost_mode_setting_fragment", ((LostModeActivity)activity7).buildReportParams());
        // The listener is replaced on every resume. onLost returns the device delivered by the
        // callback under "device_info", while both cancel callbacks are left empty because this
        // page only sets up lost mode.
        LostBusiness.getInstance(activity7).setListener(new LostBusiness.LostStateListener() {
            @Override
            public void onLost(FDevice device) {
                Intent intent = new Intent();
                intent.putExtra("device_info", device);
                ((LostModeActivity) getHostActivity(LostModeSettingFragment.this)).finishWithResult(17, intent);
            }

            @Override
            public void onLostError(ErrorEvent error) {
                ((LostModeActivity) getHostActivity(LostModeSettingFragment.this)).finishWithResult(19, null);
            }

            @Override
            public void onCancelLost(FDevice device) {
            }

            @Override
            public void onCancelLostError(ErrorEvent error) {
            }
        });
    }

    /**
     * Runs from the preference's listener once its views exist. phoneNumberInput, slidingSwitch
     * and messageBoard are assigned only here, so the lock handler and getMessageBoard depend on
     * this having run first.
     */
    public final void bindPreference(LostModeSettingPreference preference) {
        phoneNumberInput = preference.getPhoneInput();

        slidingSwitch = preference.getOnlineNotificationSwitch();
        // The switch starts off. For "mi_tag" its row is hidden, so isChecked stays false and the
        // command is sent with showDeviceInMap false.
        slidingSwitch.setChecked(false);
        if (device.getDeviceType().equals("mi_tag")) {
            preference.getOnlineNotificationRoot().setVisibility(View.GONE);
        } else {
            preference.getOnlineNotificationRoot().setVisibility(View.VISIBLE);
            // The switch cannot be changed while the device is already online
            if(DeviceExtensionsKt.getCurrentComponentInfo(device).getOnline())
                slidingSwitch.setEnabled(false);
        }

        // Attached after setChecked(false), so resetting the switch does not send a click event.
        slidingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));

        TextView tvCount = preference.getMessageBoardCount();
        tvCount.setText(getString(FindDeviceResources.StringRes.lost_mode_message_board_count, 0, MAX_MESSAGE_LENGTH));
        messageBoard = preference.getMessageBoard();
        messageBoard.addTextChangedListener(new LostModeSettingMessageBoardTextWatcher(this, tvCount));

        // Chooses the introduction and hint by device type; the same hint is reused as the default
        // message in onLockClicked.
        if ("mi_tag".equals(device.getDeviceType())) {
            preference.getPageIntroduction().setText(FindDeviceResources.StringRes.mi_tag_lost_mode_setting_introduction);
            messageBoard.setHint(FindDeviceResources.StringRes.mi_tag_lost_mode_message_board_hint);
        }else{
            preference.getPageIntroduction().setText(FindDeviceResources.StringRes.lost_mode_setting_introduction);
            messageBoard.setHint(FindDeviceResources.StringRes.lost_mode_message_board_hint);
        }
    }

    private void initPreference() {
        LostModeSettingPreference preference = new LostModeSettingPreference(activity7);
        this.getPreferenceScreen().addPreference(preference);
        // Binding is deferred to the preference's callback instead of running now.
        preference.setListener(() -> bindPreference(preference));
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(FindDeviceResources.StringRes.lost_mode_setting_title);
            actionBar.setExpandState(1);
        }
        primaryButton = rootView.findViewById(FindDeviceResources.Id.btn_positive);
        if ( device.getDeviceType().equals("mi_tag") ){
            primaryButton.setText(FindDeviceResources.StringRes.mi_tag_lost_mode_setting_btn_lock);
        }else{
            primaryButton.setText(FindDeviceResources.StringRes.lost_mode_setting_btn_lock);
        }

        // Makes the negative button's container visible so the cancel button can be used.
        rootView.findViewById(FindDeviceResources.Id.bottom_container_negative).setVisibility(View.VISIBLE);
        cancelButton = rootView.findViewById(FindDeviceResources.Id.btn_negative);
        cancelButton.setText(FindDeviceResources.StringRes.lost_mode_setting_btn_cancel);
    }

    private void bindClickListeners() {
        primaryButton.setOnClickListener(view -> onLockClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    private void onLockClicked(View view) {
        String phoneNumber = phoneNumberInput.getText().toString();
        // Only a zero-length string is rejected; a number made of spaces passes and is sent.
        if (phoneNumber.isEmpty()) {
            Logger.log(LOG_TAG, "phoneNumber is empty");
            Toast.makeText(activity7, FindDeviceResources.StringRes.lost_mode_phone_number_empty_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        String message = messageBoard.getText().toString();
        // An empty message becomes the hint shown for this device type, so a "mi_tag" sends its
        // own hint and any other device sends the general one.
        if (message.isEmpty()) {
            message = activity7.getString(FindDeviceResources.StringRes.lost_mode_message_board_hint);
            if ( "mi_tag".equals(device.getDeviceType()) ){
                message = activity7.getString(FindDeviceResources.StringRes.mi_tag_lost_mode_message_board_hint);
            }
        }

        boolean showDeviceInMap = slidingSwitch.isChecked();
        // Every control, including cancel, is disabled so the command cannot be sent twice.
        // Nothing here enables them again; the activity is expected to close when the listener
        // reports success or error.
        disableInputs();

        primaryButton.setLoadingStatus(true);
        primaryButton.setText(FindDeviceResources.StringRes.lost_mode_setting_btn_locking);
        HashMap<String, Object> map = ((LostModeActivity)activity7).buildReportParams();
        // click_element records the label of the lock string, not the "locking" text just set on
        // the button.
        map.put("click_element", getString(FindDeviceResources.StringRes.lost_mode_setting_btn_lock));
        StatTracker.getInstance().trackClick("click_lost_mode_setting_fragment_button", map);
        // The result is not returned here; it reaches the listener set in onResume.
        LostBusiness.getInstance(activity7).sendLostCommand(device, phoneNumber, message, showDeviceInMap);
    }

    public final void onCancelClicked(View view) {
        HashMap<String, Object> map = ((LostModeActivity)activity7).buildReportParams();
        map.put("click_element", getString(FindDeviceResources.StringRes.lost_mode_setting_btn_cancel));
        StatTracker.getInstance().trackClick("click_lost_mode_setting_fragment_button", map);
        ((LostModeActivity) activity7).finishWithResult(16, null);
    }

    public final void onSwitchChanged(CompoundButton buttonView, boolean b) {
        HashMap<String, Object> map = ((LostModeActivity)activity7).buildReportParams();
        // b is the switch state after the change.
        map.put("after_click_switch_status", b);
        StatTracker.getInstance().trackClick("click_lost_mode_setting_fragment_online_notification", map);
    }

    private void disableInputs() {
        phoneNumberInput.setEnabled(false);
        messageBoard.setEnabled(false);
        slidingSwitch.setEnabled(false);
        primaryButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Static accessor that lets the anonymous listener in onResume reach the cached activity.
     */
    public static AppCompatActivity getHostActivity(LostModeSettingFragment fragment) {
        return fragment.activity7;
    }

    /**
     * Stores the device under "device_info", the key onCreate reads.
     */
    public static LostModeSettingFragment newInstance(FDevice device) {
        LostModeSettingFragment fragment = new LostModeSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("device_info", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static accessor for the message board; it returns null until bindPreference has run.
     */
    public static StateEditText getMessageBoard(LostModeSettingFragment fragment) {
        return fragment.messageBoard;
    }
}
