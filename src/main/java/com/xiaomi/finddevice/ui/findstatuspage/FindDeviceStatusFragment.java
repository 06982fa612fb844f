/*
 * Shows the Find Device settings screen with three switches: the main feature, offline find and
 * sending the last location, plus an optional permission category. It turns switch changes into
 * operations on an OpenOrCloseOperationHelper, and each operation's end callback re-enables the
 * switches and re-reads the real state through refreshStatus. On international builds it also
 * fetches a service notice in a background ServiceNoticeTask, guarded by a five-second timeout
 * runnable on the main handler. The notice can show a status bar strip and a pop-up dialog, and
 * each of these reports a stat URL. The notice info is kept across recreation through the saved
 * instance state bundle.
 */
package com.xiaomi.finddevice.ui.findstatuspage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import finddevice.FindExecutor;

import app.device.common.OwnerChecker;

import brivator.NetworkUtils;

import channel.BinderChannel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.os.Build;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.ProgressDialog;
import miuix.preference.PreferenceCategory;

import keyguard.RemoteDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.stat.StatTracker;

import app.bluetooth.AccountHelper;
import app.bluetooth.NoticeTimeUtils;
import app.bluetooth.OfflineFindSettings;
import app.bluetooth.UIUtils;
import app.bluetooth.BuildUtils;

import ui.BasePreferenceFragment;

import app.proxy.Logger;

import app.permission3.StatUrlReporter;

import accountutil.AccountManager2;

import widget.ViewInsetHelper;

import app.exception.CloudAccessException;

import app.cloud.util.BrivaTorConstants;

/**
 * Listens to its own three checkbox preferences; the checked state is never taken from the click
 * but set afterwards by refreshStatus.
 */
public class FindDeviceStatusFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    public static final String TAG = "FindDeviceStatusFragment";
    /**
     * The refresh runnable will executed after this time. Its purpose is to avoid the infinite waiting.
     */
    public static final long REFRESH_DELAY_MS = 5000L;
    /**
     * Endpoint queried by ServiceNoticeTask with the account's secure GET.
     */
    public static final String FIND_CONFIG_URL = BrivaTorConstants.StatusApiUrls.STATUS_HOST + "/mic/status/v2/user/cloud/control/config";
    /**
     * Stat URL template whose single %s receives an event name, e.g. "pop_window_expose" or a
     * page-expose name built by reportPageExpose.
     */
    public static final String STATUS_URL_FORMAT = BrivaTorConstants.StatusApiUrls.STATUS_HOST + "/mic/status/v2/user/cloud/control/%s/config";

    /**
     * Argument key read by showFindDeviceDialogFromArguments; its value is one of the two action
     * constants below.
     */
    public static final String EXTRA_AUTO_ACTION = "extra_auto_action";
    public static final String ACTION_OPEN_FIND = "open_find";
    public static final String ACTION_CLOSE_FIND = "close_find";

    /**
     * Sent as the "control" request parameter, asking for both the pop-up and the notice parts.
     */
    public static final String NOTICE_CONTROL_PARAM = "findPop,findNotice";
    /**
     * Bundle key under which noticeInfo is saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    public static final String SERVICE_INFO_KEY = "find_device_service_info";
    public CheckBoxPreference findDeviceStatusPref;
    public PreferenceCategory findDevicePermissionCategory;
    public CheckBoxPreference offlineFindStatusPref;
    public CheckBoxPreference sendLastLocationPref;
    /**
     * Set when the status bar strip and the pop-up are actually shown; reportPageExpose encodes
     * both flags into the page-expose event name.
     */
    public boolean statusBarShown;
    public boolean popWindowShown;
    public View rootView;
    public ProgressDialog dialog;
    public ServiceNoticeTask fetchTask;
    public FindDeviceServiceNoticeInfo noticeInfo;
    /**
     * Cached by refreshStatus from FindDeviceStatusManagerInternal; isFindDeviceOpen returns this
     * cache, not a fresh read.
     */
    public boolean lastStatusOpen = false;
    public boolean networklessLocationOpen = false;
    public AppCompatActivity activity;

    public OpenOrCloseOperationHelper operationHelper;
    /**
     * Shared by the open, close and service-notice dialogs; only the service-notice dialog clears
     * it on dismiss, and onDestroy dismisses whichever is still held.
     */
    public AlertDialog popDialog;
    public AccountManagerFuture<Bundle> accountFuture;
    public Handler mainHandler;
    /**
     * Fires only if the fetch does not finish within REFRESH_DELAY_MS: it stops the task, drops
     * the spinner and still reports the page expose, so the page never waits forever.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            cancelFetchTask();
            hideLoading();
            reportPageExpose();
        }
    };

    public static final int REQUEST_PRIVACY_POLICY = 80;
    public static final int REQUEST_PERMISSION_DECLARE = 96;
    public static final String FD_IS_OPEN_KEY = "fdIsOpen";
    public static final String FCSN_IS_OPEN_KEY = "fcsnIsOpen";

    public static FindDeviceStatusFragment newInstance() {
        return new FindDeviceStatusFragment();
    }

    public boolean isNetworklessLocationOpen() {
        return networklessLocationOpen;
    }

    /**
     * Must run after onAttach, because the helper is built with the activity field. Every end
     * callback re-enables the switches, which onPreferenceChange disabled, and calls refreshStatus
     * so the checkboxes show the real state instead of the clicked value.
     */
    public final void initOperationHelper() {
        operationHelper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                    @Override
                    public void onClosePhoneFindEndAction(boolean success) {
                        setPreferencesEnabled(true);
                        refreshStatus();
                    }

                    @Override
                    public void onClosePhoneOfflineFindEndAction(boolean success) {
                        setPreferencesEnabled(true);
                        refreshStatus();
                    }

                    @Override
                    public void onOpenPhoneFindEndAction(boolean success) {
                        setPreferencesEnabled(true);
                        refreshStatus();
                        // Only a successful open adds the success dialog; a failed open just
                        // leaves the switch unchecked after the refresh.
                        if (success) {
                            showFindSuccessDialog();
                        }
                    }

                    @Override
                    public void onOpenPhoneOfflineFindEndAction(boolean success) {
                        setPreferencesEnabled(true);
                        refreshStatus();
                    }

                    @Override
                    public void onSendLastLocationEndAction(boolean success) {
                        setPreferencesEnabled(true);
                        refreshStatus();
                    }
                });
    }

    public boolean isFindDeviceOpen() {
        return lastStatusOpen;
    }

    /**
     * Static accessors used by the anonymous listeners to reach fragment fields.
     */
    public static FindDeviceServiceNoticeInfo getNoticeInfo(FindDeviceStatusFragment fragment) {
        return fragment.noticeInfo;
    }

    public static String getStatusUrlFormat() {
        return STATUS_URL_FORMAT;
    }

    public static AppCompatActivity getActivity2(FindDeviceStatusFragment fragment) {
        return fragment.activity;
    }

    public static void setPopDialog(FindDeviceStatusFragment fragment, AlertDialog dialog) {
        fragment.popDialog = dialog;
    }

    /**
     * Completion path of a fetch: it stores the result, cancels the timeout runnable so that
     * refreshRunnable does not also report, hides the spinner and builds the notice views.
     */
    public final void applyNoticeInfo(FindDeviceServiceNoticeInfo info) {
        noticeInfo = info;
        removeRefreshCallbacks();
        hideLoading();
        updateNoticeViews();
    }

    public final void removeRefreshCallbacks() {
        mainHandler.removeCallbacks(refreshRunnable);
    }

    public final void postRefreshDelayed() {
        mainHandler.postDelayed(refreshRunnable, REFRESH_DELAY_MS);
    }


    /**
     * Switches are locked while an operation or confirmation dialog is pending; the dialog cancel
     * handlers and the helper's end callbacks unlock them.
     */
    public final void setPreferencesEnabled(boolean b) {
        findDeviceStatusPref.setEnabled(b);
        offlineFindStatusPref.setEnabled(b);
        sendLastLocationPref.setEnabled(b);
    }

    /**
     * Precondition: noticeInfo.popWindowInfo is non-null, which showPopWindow checks first. All
     * four texts must be non-empty, so a pop-up missing only its negative button label is not
     * shown at all.
     */
    public final boolean hasPopInfo(){
        return !TextUtils.isEmpty(noticeInfo.popWindowInfo.title) &&
                !TextUtils.isEmpty(noticeInfo.popWindowInfo.message) &&
                !TextUtils.isEmpty(noticeInfo.popWindowInfo.positiveText) &&
                !TextUtils.isEmpty(noticeInfo.popWindowInfo.negativeText);
    }

    /**
     * Non-cancelable, so the switches stay disabled until a button is pressed. Here the confirm
     * action sits on the negative button and cancel on the positive button, the reverse of the
     * open dialog.
     */
    public final void showClosePhoneFindDialog() {
        popDialog = new AlertDialog.Builder(activity)
                .setTitle(FindDeviceResources.StringRes.find_device_status_guide_close_phone_find_title)
                .setMessage(FindDeviceResources.StringRes.find_device_status_guide_close_phone_find_message)
                .setNegativeButton(FindDeviceResources.StringRes.find_device_status_guide_close_phone_find__button_confirm, (dialog, which) -> onClosePhoneFindConfirm(dialog, which))
                .setPositiveButton(FindDeviceResources.StringRes.find_device_status_guide_close_phone_find_button_cancel, (dialog, which) -> onClosePhoneFindCancel(dialog, which))
                .setCancelable(false)
                .create();
        popDialog.show();
    }

    public final void showOpenPhoneFindDialog() {
        popDialog = new AlertDialog.Builder(activity)
                .setTitle(FindDeviceResources.StringRes.find_device_status_guide_open_phone_find_title)
                .setMessage(FindDeviceResources.StringRes.find_device_status_guide_open_phone_find_message)
                .setNegativeButton(FindDeviceResources.StringRes.find_device_status_guide_open_phone_find_button_cancel, (dialog, which) -> onOpenPhoneFindCancel(dialog, which))
                .setPositiveButton(FindDeviceResources.StringRes.find_device_status_guide_open_phone_find__button_confirm, (dialog, which) -> onOpenPhoneFindConfirm(dialog, which))
                .setCancelable(false)
                .create();
        popDialog.show();
    }

    /**
     * Only confirming starts the close; the switches stay disabled until the helper reports the
     * end.
     */
    public final void onClosePhoneFindConfirm(DialogInterface dialog, int which) {
        operationHelper.closePhoneFind(operationHelper, null, true);
    }

    public final void onClosePhoneFindCancel(DialogInterface dialog, int which) {
        setPreferencesEnabled(true);
    }

    public final void onOpenPhoneFindCancel(DialogInterface dialog, int which) {
        setPreferencesEnabled(true);
    }

    public final void onOpenPhoneFindConfirm(DialogInterface dialog, int which) {
        operationHelper.openPhoneFind(operationHelper, false);
    }

    /**
     * The loading container lives in rootView, so these two methods work only after onCreateView
     * has inflated it.
     */
    public final void showLoading() {
        rootView.findViewById(FindDeviceResources.Id.loading_container).setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        rootView.findViewById(FindDeviceResources.Id.loading_container).setVisibility(View.GONE);
    }

    /**
     * Shows the status bar notification view when the service notice has text for it.
     */
    public final void showStatusBarNotice() {
        // A notice without status bar text leaves statusBarShown false, so the page expose reports
        // "status_bar_not_show".
        if (noticeInfo.statusBarViewInfo == null || TextUtils.isEmpty(noticeInfo.statusBarViewInfo.text)) {
            return;
        }
        statusBarShown = true;
        // A ViewStub can be inflated only once, so this path depends on running once per created
        // view.
        ViewStub stub = rootView.findViewById(FindDeviceResources.Id.service_notification_stub);
        stub.setLayoutResource(FindDeviceResources.Layout.find_device_service_notice_bar_view);
        View view = stub.inflate();
        TextView noticeTv = view.findViewById(FindDeviceResources.Id.notice_bar_text);
        noticeTv.setText(noticeInfo.statusBarViewInfo.text);
        // Selected so that the marquee text scrolls.
        noticeTv.setSelected(true);
        StatUrlReporter.reportStatUrl(String.format(STATUS_URL_FORMAT, "status_bar_expose"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks with no intent in the notice do nothing and report nothing; a failing
                // startActivity is logged rather than thrown.
                if (getNoticeInfo(FindDeviceStatusFragment.this).statusBarViewInfo.intent != null) {
                    StatUrlReporter.reportStatUrl(String.format(getStatusUrlFormat(), "status_bar_click"));
                    try {
                        getActivity2(FindDeviceStatusFragment.this).startActivity(getNoticeInfo(FindDeviceStatusFragment.this).statusBarViewInfo.intent);
                    } catch (Exception e) {
                        Logger.error(TAG, "click status bar view and start activity err=" + e);
                    }
                }
            }
        });
    }

    public final void showPopWindow() {
        // Skipped when any of the four texts is missing; popWindowShown then stays false.
        if (noticeInfo.popWindowInfo == null || !hasPopInfo()) {
            return;
        }
        popDialog = new AlertDialog.Builder(activity)
                .setTitle(noticeInfo.popWindowInfo.title)
                .setMessage(Html.fromHtml(noticeInfo.popWindowInfo.message))
                .setPositiveButton(noticeInfo.popWindowInfo.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatUrlReporter.reportStatUrl(String.format(getStatusUrlFormat(), "pop_window_positive_btn_click"));
                        if (getNoticeInfo(FindDeviceStatusFragment.this).popWindowInfo.positiveIntent != null) {
                            try {
                                getActivity2(FindDeviceStatusFragment.this).startActivity(getNoticeInfo(FindDeviceStatusFragment.this).popWindowInfo.positiveIntent);
                            } catch (Exception e) {
                                Logger.error(TAG, "click positive btn view and start activity err=" + e);
                            }
                        }
                    }
                })
                .setNegativeButton(noticeInfo.popWindowInfo.negativeText, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatUrlReporter.reportStatUrl(String.format(getStatusUrlFormat(), "pop_window_negative_btn_click"));
                        if (getNoticeInfo(FindDeviceStatusFragment.this).popWindowInfo.negativeIntent != null) {
                            try {
                                getActivity2(FindDeviceStatusFragment.this).startActivity(getNoticeInfo(FindDeviceStatusFragment.this).popWindowInfo.negativeIntent);
                            } catch (Exception e) {
                                Logger.error(TAG, "click negative btn view and start activity err=" + e);
                            }
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears the shared field so onDestroy does not try to dismiss a dialog
                        // that is already gone.
                        setPopDialog(FindDeviceStatusFragment.this, null);
                    }
                })
                .create();
        // Records the show time; requestServiceNotice later sends these times back as
        // "showedTimeStamps".
        NoticeTimeUtils.recordNoticeShown(activity);
        StatUrlReporter.reportStatUrl(String.format(STATUS_URL_FORMAT, "pop_window_expose"));
        popDialog.show();
        popWindowShown = true;
    }

    /**
     * Cancels any running task first, so only the newest fetch can deliver a result. Each call
     * runs the task on a new single-thread executor.
     */
    public final void fetchServiceNotice() {
        cancelFetchTask();
        fetchTask = new ServiceNoticeTask(activity, this);
        fetchTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * The timeout is posted before the fetch starts, so even a task that never returns gets hidden
     * after five seconds.
     */
    public final void initLoadData() {
        postRefreshDelayed();

        showLoading();
        fetchServiceNotice();
    }

    public final void cancelFetchTask() {
        if (fetchTask != null) {
            // cancel(true) may interrupt the background request, and AsyncTask then calls
            // onCancelled instead of onPostExecute, so a cancelled task never applies its result.
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    /**
     * Builds one of four event names; for example, with the strip shown and no pop-up, the name
     * "page_expose_status_bar_show_pop_window_not_show" is formatted into STATUS_URL_FORMAT.
     */
    public final void reportPageExpose() {
        StringBuilder sb = new StringBuilder();
        sb.append("page_expose_");
        if (statusBarShown) {
            sb.append("status_bar_show");
        } else {
            sb.append("status_bar_not_show");
        }
        sb.append("_");
        if (popWindowShown) {
            sb.append("pop_window_show");
        } else {
            sb.append("pop_window_not_show");
        }
        StatUrlReporter.reportStatUrl(String.format(STATUS_URL_FORMAT, sb.toString()));
    }

    /**
     * With no notice info (a failed fetch gives a null string to the info constructor, or a
     * restored bundle holds none) only the page expose is reported; otherwise both views are tried
     * and the switches refreshed.
     */
    public final void updateNoticeViews() {
        if (noticeInfo != null) {
            showStatusBarNotice();
            showPopWindow();
            refreshStatus();
        }
        reportPageExpose();
    }

    /**
     * Can run from the helper's callbacks after the fragment is detached; requireContext throws an
     * IllegalStateException then, and the method returns without touching preferences.
     */
    public final void refreshStatus() {
        try {
            requireContext();
        } catch (Exception e) {
            return;
        }
        // Non-owner users always see the main switch off and the two secondary switches hidden,
        // whatever the stored state.
        if (!OwnerChecker.isOwnerUser()) {
            findDeviceStatusPref.setChecked(false);
            offlineFindStatusPref.setVisible(false);
            sendLastLocationPref.setVisible(false);
            return;
        }
        lastStatusOpen = FindDeviceStatusManagerInternal.get(activity).isLastStatusOpen();
        if (lastStatusOpen) {
            findDeviceStatusPref.setChecked(true);
            // Offline find is shown only where available, while its checked state always follows
            // the stored setting, also cached in networklessLocationOpen.
            offlineFindStatusPref.setVisible(OfflineFindSettings.isOfflineFindAvailable(activity));
            networklessLocationOpen = OfflineFindSettings.isOfflineFindEnabled(activity);
            offlineFindStatusPref.setChecked(networklessLocationOpen);
            offlineFindStatusPref.setSummary(getString(OfflineFindSettings.isPowerOffBroadcastSupported(activity) ?
                    FindDeviceResources.StringRes.offline_find_checkbox_pref_summary_2 :
                    FindDeviceResources.StringRes.offline_find_checkbox_pref_summary_1));
            // Checked only when the service is available and the setting is on; visibility depends
            // separately on support.
            sendLastLocationPref.setChecked(BinderChannel.isServiceAvailable(activity) && BinderChannel.isSendLastLocationEnabled(activity));
            sendLastLocationPref.setVisible(BinderChannel.isSendLastLocationSupported(activity));

        } else {
            // The server notice can lock the main switch while it is off; nothing in this method
            // re-enables it, though setPreferencesEnabled(true) elsewhere does.
            if (noticeInfo != null && noticeInfo.disableFindSwitch) {
                findDeviceStatusPref.setEnabled(false);
            }
            findDeviceStatusPref.setChecked(false);
            offlineFindStatusPref.setVisible(false);
            sendLastLocationPref.setVisible(false);
        }
        // On international builds the permission category is visible only while Find Device is
        // open.
        if (BuildUtils.isInternationalBuild()){
            findDevicePermissionCategory.setVisible(lastStatusOpen);
        }
    }

    /**
     * Builds a remote dialog from bundles in display order: top spacer, app icon, bottom spacer,
     * the notice text and, when the network check asks for it, an SMS charge hint.
     */
    public void showFindSuccessDialog() {
        RemoteDialogBuilder dialogBuilder = new RemoteDialogBuilder();
        dialogBuilder.setTitle(getString(FindDeviceResources.StringRes.find_device_success_title));
        ArrayList<Bundle> bundles = new ArrayList<>();
        bundles.add(RemoteDialogBuilder.createSpacer(null, null, null, (int) getResources().getDimension(FindDeviceResources.Dimen.dialog_image_margin_top), null));
        bundles.add(RemoteDialogBuilder.createImage(null, String.format("appres://%s/drawable#%d", activity.getPackageName(), FindDeviceResources.Drawable2.application), null, (int) getResources().getDimension(FindDeviceResources.Dimen.open_success_icon_size), null));
        bundles.add(RemoteDialogBuilder.createSpacer(null, null, null, (int) getResources().getDimension(FindDeviceResources.Dimen.dialog_image_margin_bottom), null));
        bundles.add(RemoteDialogBuilder.createText(null, getString(FindDeviceResources.StringRes.find_device_notice), null, null, null, null, null, null));
        if (NetworkUtils.shouldShowSmsAlert(activity)) {
            String hintForSms;
            Account xiaoMiAaccount = ExtraAccountManager.getXiaomiAccount(activity);
            if (xiaoMiAaccount != null) {
                // Chooses the SMS hint from the account's "has_local_channel" user data: "true"
                // (case-insensitive) gives the domestic-charge text, any other non-empty value the
                // internal-charge text, and missing data or no account the common text.
                String hasLocalChannel = AccountManager.get(activity).getUserData(xiaoMiAaccount, "has_local_channel");
                if (!TextUtils.isEmpty(hasLocalChannel)) {
                    hintForSms = Boolean.parseBoolean(hasLocalChannel) ?
                            getString(FindDeviceResources.StringRes.find_device_notice_sms_alert_with_domestic_charge_hint) :
                            getString(FindDeviceResources.StringRes.find_device_notice_sms_alert_with_internal_charge_hint);
                } else {
                    hintForSms = getString(FindDeviceResources.StringRes.find_device_notice_sms_alert_with_common_charge_hint);
                }
            } else {
                hintForSms = getString(FindDeviceResources.StringRes.find_device_notice_sms_alert_with_common_charge_hint);
            }
            bundles.add(RemoteDialogBuilder.createText(null, hintForSms, null, null, null, null, null, null));
        }

        dialogBuilder.setContentView(RemoteDialogBuilder.createContainer(null, null, null, null, null, bundles));
        dialogBuilder.setPositiveButton(null, getString(FindDeviceResources.StringRes.i_know));
        dialogBuilder.show(activity);
    }

    /**
     * Runs on the FindExecutor foreground executor from onResume and reads the stored settings
     * directly, not the preference widgets.
     */
    public final void reportFindSettingExpose() {
        Map<String, Object> data = new HashMap<>();

        boolean isFindDeviceOpen = FindDeviceStatusManagerInternal.get(activity).isLastStatusOpen();
        data.put("if_open_find_device", isFindDeviceOpen ? "on" : "off");

        String ifOpenOfflineLoc ;
        // Three values: "on" or "off" when offline find is available, and "no show" when the
        // switch would be hidden.
        if (OfflineFindSettings.isOfflineFindAvailable(activity)) {
            ifOpenOfflineLoc = OfflineFindSettings.isOfflineFindEnabled(activity) ? "on" : "off";
        } else {
            ifOpenOfflineLoc = "no show";
        }
        data.put("if_open_networkless_location", ifOpenOfflineLoc);

        String ifSendLastLoc ;
        // Mirrors the checked rule in refreshStatus: "on" only when the service is available and
        // the setting is enabled.
        ifSendLastLoc = !BinderChannel.isServiceAvailable(activity) || !BinderChannel.isSendLastLocationEnabled(activity) ?
                "off" : "on";
        data.put("if_open_send_location", ifSendLastLoc);
        StatTracker.getInstance().trackExpose("expose_find_setting", data);
    }


    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // International builds use a separate preference XML that includes the permission category
        // and privacy entries.
        if (BuildUtils.isInternationalBuild()){
            setPreferencesFromResource(FindDeviceResources.Xml.find_device_status_preference_global, rootKey);
        }else {
            setPreferencesFromResource(FindDeviceResources.Xml.find_device_status_preference, rootKey);
        }

    }

    /**
     * Called from onCreateView after the preference hierarchy exists; the four keys must be in the
     * inflated XML, or the later calls on these fields throw.
     */
    private void setupPreferences() {
        findDeviceStatusPref = (CheckBoxPreference) findPreference("findDeviceStatus");
        offlineFindStatusPref = (CheckBoxPreference) findPreference("offlineFindStatus");
        sendLastLocationPref = (CheckBoxPreference) findPreference("sendLastLocation");
        findDevicePermissionCategory = (PreferenceCategory) findPreference("findDevicePermission");

        findDeviceStatusPref.setTitle(Build.IS_TABLET ? FindDeviceResources.StringRes.find_device_status_title_pad
                : FindDeviceResources.StringRes.find_device_status_title_phone);
        findDeviceStatusPref.setSummary(FindDeviceResources.StringRes.find_device_status_summary);
        findDeviceStatusPref.setOnPreferenceChangeListener(this);
        offlineFindStatusPref.setOnPreferenceChangeListener(this);
        sendLastLocationPref.setOnPreferenceChangeListener(this);

        // A RESULT_OK from the privacy policy page finishes the whole activity, in
        // onActivityResult.
        setPreferenceListenerByKey("privacyPolicy", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                startActivityForResult(new Intent(getActivity2(FindDeviceStatusFragment.this), FindDevicePrivacyPolicyActivity.class), REQUEST_PRIVACY_POLICY);
                return true;
            }
        });

        setPreferenceListenerByKey("permissionSettings", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                Intent intent = new Intent(getActivity2(FindDeviceStatusFragment.this), FindDevicePermissionDeclareActivity.class);
                // Purpose 1 opens the declaration page just to view it, unlike purpose 0 used when
                // turning the feature on.
                intent.putExtra("intent_purpose", 1);
                startActivity(intent);
                return true;
            }
        });

    }
    /**
     * Always returns false, so the framework never flips the checkbox itself; the checked state
     * changes only through refreshStatus after the operation or dialog ends.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger.info(TAG, "onPreferenceChange: " + preference + " -> "
                + newValue + ",isAccountExpired:" + app.device.common.AccountHelper.hasAccountWithoutPassword(activity));
        // Blocks any change for non-owner users with a toast before any operation starts.
        if (!OwnerChecker.isOwnerUser()) {
            Toast.makeText(getActivity(), com.xiaomi.finddevice.FindDeviceResources.StringRes.finddevice_unavailable, Toast.LENGTH_SHORT).show();
            Logger.info(TAG, "find device is not available for non-owner user");
            return false;
        }
        if (findDeviceStatusPref == preference) {
            if ((Boolean) newValue) {
                // International builds send the user to the permission declaration page first. Its
                // RESULT_OK comes back through onActivityResult with REQUEST_PERMISSION_DECLARE and
                // turns Find Device on as the open dialog's confirm button does; any other result
                // leaves the switch off.
                if (BuildUtils.isInternationalBuild()) {
                    Intent intent = new Intent(activity, FindDevicePermissionDeclareActivity.class);
                    intent.putExtra("intent_purpose", 0);
                    startActivityForResult(intent, REQUEST_PERMISSION_DECLARE);
                } else {
                    setPreferencesEnabled(false);
                    showOpenPhoneFindDialog();
                }

            } else {
                setPreferencesEnabled(false);
                showClosePhoneFindDialog();
            }

            Map<String, Object> data = new HashMap<>();
            // The "after_click_switch_status" value records the requested state, not the outcome
            // of the operation.
            data.put("after_click_switch_status", ((boolean)newValue) ? "open" : "close");
            StatTracker.getInstance().trackClick("click_find_setting_find", data);
        } else if (offlineFindStatusPref == preference) {
            // Offline find changes start at once with no confirmation dialog; the switches are
            // locked until the helper's end callback.
            setPreferencesEnabled(false);
            if ((Boolean) newValue) {
                operationHelper.openPhoneOfflineFind(operationHelper);
            } else {
                operationHelper.closePhoneOfflineFind(operationHelper, true);
            }

            Map<String, Object> data = new HashMap<>();
            data.put("after_click_switch_status", ((boolean)newValue) ? "open" : "close");
            StatTracker.getInstance().trackClick("click_find_setting_offline_find", data);
        } else if (sendLastLocationPref == preference) {
            setPreferencesEnabled(false);
            // The requested boolean goes straight to the helper, which handles both enabling and
            // disabling.
            operationHelper.sendLastLocation(operationHelper, (Boolean) newValue);
            Map<String, Object> data = new HashMap<>();
            data.put("after_click_switch_status", ((boolean)newValue) ? "open" : "close");
            StatTracker.getInstance().trackClick("click_find_setting_send_last_location", data);
        }
        return false;
    }

    /**
     * Every result is first forwarded to the operation helper, since its open and close flows may
     * start activities of their own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (operationHelper != null) {
            operationHelper.onReceiveRequestCode(operationHelper, requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_PRIVACY_POLICY) {
            if (resultCode == Activity.RESULT_OK)
                activity.finish();
        }
        // A confirmed permission declaration locks the switches and starts the same open call as
        // the open dialog's confirm button.
        if (requestCode == REQUEST_PERMISSION_DECLARE && resultCode == Activity.RESULT_OK) {
            setPreferencesEnabled(false);
            onOpenPhoneFindConfirm(null, 0);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here because onAttach has already set activity; the main handler
        // serves only the fetch timeout.
        initOperationHelper();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The preference list from super.onCreateView is nested inside main_container of a custom
        // layout, which also holds the loading overlay, the notice stub and the status container.
        rootView = inflater.inflate(FindDeviceResources.Layout.find_device_status_main_layout, container, false);
        FrameLayout mainContainer = rootView.findViewById(FindDeviceResources.Id.main_container);
        mainContainer.addView(super.onCreateView(inflater, container, savedInstanceState));

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(FindDeviceResources.StringRes.tab_mine_setting_find_setting);
            actionBar.setExpandState(1);
        }

        setupPreferences();

        if (Build.IS_INTERNATIONAL_BUILD) {
            // A fresh start fetches the notice; after recreation the saved info is reused with no
            // new request, so the views and the page-expose stat are rebuilt from the bundle.
            if (savedInstanceState == null) {
                initLoadData();
            } else {
                noticeInfo = savedInstanceState.getParcelable(SERVICE_INFO_KEY);
                updateNoticeViews();
            }
        } else {
            // On non-international builds a text view is shown that opens a fixed web page in a
            // browser when clicked.
            TextView icpTv = rootView.findViewById(FindDeviceResources.Id.icp_text);
            icpTv.setVisibility(View.VISIBLE);
            icpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                    getActivity2(FindDeviceStatusFragment.this).startActivity(intent);
                }
            });
        }

        // Runs after setupPreferences so that the preference fields are set before refreshStatus
        // uses them.
        refreshStatus();

        RelativeLayout statusContainer = (RelativeLayout)rootView.findViewById(FindDeviceResources.Id.status_container);
        ViewInsetHelper.applyInsets(rootView, statusContainer);

        showFindDeviceDialogFromArguments();
        return rootView;
    }

    /**
     * With arguments present but no action extra, the close dialog is shown by default; an unknown
     * action value shows nothing. Only the main switch is disabled here, unlike
     * setPreferencesEnabled.
     */
    public final void showFindDeviceDialogFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        String action = arguments.getString(EXTRA_AUTO_ACTION, ACTION_CLOSE_FIND);
        if (Objects.equals(action, ACTION_OPEN_FIND)) {
            findDeviceStatusPref.setEnabled(false);
            showOpenPhoneFindDialog();
        } else if (Objects.equals(action, ACTION_CLOSE_FIND)) {
            findDeviceStatusPref.setEnabled(false);
            showClosePhoneFindDialog();
        }
    }

    /**
     * Teardown order: cancel the fetch, dismiss dialogs, clear all handler callbacks so the
     * timeout cannot touch rootView later, then release the helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelFetchTask();
        if (dialog != null) {
            UIUtils.dismissDialogOnUiThread(dialog);
            dialog = null;
        }
        if (popDialog != null) {
            UIUtils.dismissDialogOnUiThread(popDialog);
            popDialog = null;
        }
        if (accountFuture != null) {
            accountFuture.cancel(false);
            accountFuture = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (operationHelper != null) {
            operationHelper.release();
            operationHelper = null;
        }
    }

    /**
     * Re-reads the state on every resume, since the settings may have changed on other screens;
     * the stat report runs off the main thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
        FindExecutor.getForeground().execute(() -> {
            reportFindSettingExpose();
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the parsed notice so a recreated fragment can redraw it without fetching again.
        outState.putParcelable(SERVICE_INFO_KEY, noticeInfo);
    }

    /**
     * Keeps only the application context and a weak reference to the fragment, so a finished or
     * destroyed fragment is not held by the task; the result is the JSON text of the response's
     * "data" object, or null.
     */
    public static class ServiceNoticeTask extends AsyncTask<Void, Void, String> {
        public final Context appContext;
        public final WeakReference<FindDeviceStatusFragment> fragmentRef;

        public ServiceNoticeTask(Context aptContext, FindDeviceStatusFragment fragment) {
            this.appContext = aptContext.getApplicationContext();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                String respinfo = requestServiceNotice();
                Logger.debug(TAG, "get service notice info : " + respinfo);
                // An empty or null response yields null; any exception from the request or the
                // parsing is logged and also yields null.
                return !TextUtils.isEmpty(respinfo) ? parseResponse(respinfo) : null;
            } catch (Exception e) {
                Logger.error(TAG, "parse service notice info exception : " + e);
            }
            return null;
        }

        /**
         * Accepts only code 0; for example {"code":0,"data":{...}} returns the data object
         * serialized, while code 1 throws a RuntimeException that doInBackground catches.
         */
        public final String parseResponse(String responseInfo) throws JSONException, RuntimeException {
            JSONObject rootJson = new JSONObject(responseInfo);
            int code = rootJson.getInt("code");
            if (code != 0) {
                throw new RuntimeException("response code error : " + code);
            }
            JSONObject dataJos = rootJson.getJSONObject("data");
            return dataJos.toString();
        }

        @Override
        public void onPostExecute(String noticeInfo) {
            // If the fragment is gone the result is dropped; otherwise even a null string is
            // wrapped into a FindDeviceServiceNoticeInfo and applied.
            FindDeviceStatusFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            fragment.applyNoticeInfo(new FindDeviceServiceNoticeInfo(noticeInfo));
        }

        /**
         * Sends the control list, the current locale string, the stored show times and the support
         * flag as query parameters with backend account params; an IOException is logged and gives
         * null, while the other declared exceptions reach doInBackground.
         */
        public final String requestServiceNotice() throws IllegalBlockSizeException, BadPaddingException, CloudAccessException {
            Map<String, String> params = new ArrayMap<>();
            String isSupport = String.valueOf(NoticeTimeUtils.isFcmSupported(appContext));
            // Uses the Configuration.locale field, for example "en_US", formatted with
            // Locale.toString.
            String locale = appContext.getResources().getConfiguration().locale.toString();
            params.put("control", NOTICE_CONTROL_PARAM);
            params.put("_locale", locale);
            params.put("showedTimeStamps", NoticeTimeUtils.getNoticeShowedTimes(appContext));
            params.put("isFindDeviceSupportFcm", isSupport);
            Logger.debug(TAG, "start request info , is support FCM :" + isSupport + ", locale : " + locale);
            try {
                return AccountManager2.secureGet(FIND_CONFIG_URL, AccountHelper.buildBackendParams(true), params, null);
            } catch (IOException e) {
                Logger.error(TAG, "CheckServiceNoticeTask=" + e);
            }
            return null;
        }


    }
}
