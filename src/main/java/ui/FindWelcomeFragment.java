/*
 * Shows a welcome page for the device finding feature and sends the user on to the main fragment.
 * onCreate builds two helpers: a status query whose completion sets up the buttons, and an
 * open-or-close helper whose finish callbacks open the main fragment; onInflateView then binds the
 * views. The query starts in onResume and is cancelled in onPause, so it runs only while the page
 * is visible and after the views it updates exist. Until it finishes, only the decline button has
 * a click handler.
 */
package ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.FindMainFragment;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.PageFragment;

import findphone.FindPhoneQueryListener;
import findphone.FindPhoneStatusQuery;

import account.AccountUtils;

import app.stat.StatTracker;

import app.bluetooth.AccountHelper;
import app.bluetooth.AppPrefs;

import app.proxy.Logger;

import widget.ViewInsetHelper;

/**
 * 欢迎页
 */
public class FindWelcomeFragment extends PageFragment {

    public static final String TAG = "FindWelcomeFragment";

    public View spaceMarginBottom;

    public final PageFragment fragment = this;

    public Button btnOpenFind, btnNotOpenFind;
    public LinearLayout familyContent, shareLocationContent;
    public TextView smsHintView;

    /**
     * Created in onCreate; onResume and onPause use it without a null check, so they rely on
     * onCreate having run.
     */
    public FindPhoneStatusQuery verifyHelper;
    public OpenOrCloseOperationHelper openOrCloseHelper;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(FindDeviceResources.Layout.fragment_find_welcome, container, false);

        initViews(v);

        ViewInsetHelper.applyInsets(v, spaceMarginBottom);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (openOrCloseHelper != null) {
            // Hands every activity result to the helper, together with the helper itself; nothing
            // is forwarded while the helper is null.
            openOrCloseHelper.onReceiveRequestCode(openOrCloseHelper, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHelpers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != openOrCloseHelper) {
            openOrCloseHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        verifyHelper.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatTracker.getInstance().trackExpose("expose_find_welcome_fragment", null);
        verifyHelper.start(getContext());
    }

    public final void initViews(View v) {
        spaceMarginBottom = v.findViewById(FindDeviceResources.Id.space_margin_bottom);
        smsHintView = v.findViewById(FindDeviceResources.Id.sms_hint);
        // The hint text comes from AccountHelper.getHtmlText, given the account from
        // ExtraAccountManager and three string resources.
        smsHintView.setText(AccountHelper.getHtmlText(requireContext(), ExtraAccountManager.getXiaomiAccount(requireContext()),
                FindDeviceResources.StringRes.brivator_all_sub_resend_domestic_sms_with_charge_hint,
                FindDeviceResources.StringRes.brivator_all_sub_resend_inter_sms_with_charge_hint,
                FindDeviceResources.StringRes.brivator_all_sub_resend_common_sms_with_charge_hint));
        btnOpenFind = v.findViewById(FindDeviceResources.Id.btn_open_find);
        btnNotOpenFind = v.findViewById(FindDeviceResources.Id.btn_not_open_find);
        btnNotOpenFind.setText(FindDeviceResources.StringRes.find_welcome_fragment_button_not_opne_find);
        // Only this button gets a listener here; btnOpenFind has none until updateButtonState
        // runs.
        btnNotOpenFind.setOnClickListener(this::onNotOpenFindClick);

        familyContent = v.findViewById(FindDeviceResources.Id.find_welcome_family_content);
        shareLocationContent = v.findViewById(FindDeviceResources.Id.find_welcome_share_location_content);

        Account account = ExtraAccountManager.getXiaomiAccount(requireContext());
        // International accounts hide the family and location sharing sections; with no account,
        // both stay as inflated.
        if (account != null && AccountUtils.isInternationalAccount(requireContext(), account)) {
            familyContent.setVisibility(View.GONE);
            shareLocationContent.setVisibility(View.GONE);
        }

    }

    private void initHelpers() {
        // Records, on every create, that the user reached this page.
        AppPrefs.setUserEnterFindWelcomePage(getContext(), true);
        verifyHelper = new FindPhoneStatusQuery();
        verifyHelper.setListener(new FindPhoneQueryListener() {
            @Override
            public void onQueryComplete() {
                onSmsVerifyEnd(FindWelcomeFragment.this);
            }
        });
        // Both finish callbacks open the main fragment, whatever the outcome flag.
        openOrCloseHelper = new OpenOrCloseOperationHelper(requireActivity(), new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
            @Override
            public void onOpenPhoneFindEndAction(boolean b) {
                onPhoneFindEnd(FindWelcomeFragment.this);
            }

            @Override
            public void onOpenPhoneOfflineFindEndAction(boolean success) {
                onPhoneFindEnd(FindWelcomeFragment.this);
            }
        });
    }

    /**
     * Called from the query listener, and updates the buttons of the given fragment.
     */
    public static void onSmsVerifyEnd(FindWelcomeFragment fragment) {
        fragment.updateButtonState();
    }

    public static void onPhoneFindEnd(FindWelcomeFragment fragment) {
        fragment.startMainFragment();
    }

    public final void onOpenFindClick(View v) {
        Map<String, Object> param = new HashMap<>();
        param.put("click_element", getString(FindDeviceResources.StringRes.find_welcome_fragment_button_open_find));
        StatTracker.getInstance().trackClick("click_find_welcome_button", param);

        // Logs the click with the button label, then starts the open flow; the main fragment opens
        // from the helper's finish callback.
        openOrCloseHelper.openPhoneFind(openOrCloseHelper, false);
    }

    public final void onContinueClick(View v) {
        Map<String, Object> param = new HashMap<>();
        param.put("click_element", getString(FindDeviceResources.StringRes.find_welcome_fragment_button_continue));
        StatTracker.getInstance().trackClick("click_find_welcome_button", param);
        startMainFragment();
    }

    private void onNotOpenFindClick(View v) {
        Map<String, Object> param = new HashMap<>();
        param.put("click_element", getString(FindDeviceResources.StringRes.find_welcome_fragment_button_not_opne_find));
        StatTracker.getInstance().trackClick("click_find_welcome_button", param);
        startMainFragment();
    }

    /**
     * Does nothing while the query is still running. A result that is not a FindPhoneQueryStatus,
     * including null, counts the same as an open status: only a continue button leading to the
     * main fragment is shown. A closed status shows both buttons, with the first starting the open
     * flow, and the SMS hint.
     */
    private void updateButtonState() {
        if (!verifyHelper.isRunning()) {
            FindPhoneStatusQuery.FindPhoneQueryResult result = verifyHelper.getResult();
            if (!(result instanceof FindPhoneStatusQuery.FindPhoneQueryStatus)
                    || ((FindPhoneStatusQuery.FindPhoneQueryStatus) result).isStatusOpen()) {
                btnOpenFind.setText(FindDeviceResources.StringRes.find_welcome_fragment_button_continue);
                btnOpenFind.setOnClickListener(this::onContinueClick);
                btnNotOpenFind.setVisibility(View.GONE);
                btnOpenFind.setVisibility(View.VISIBLE);
                smsHintView.setVisibility(View.GONE);
            } else {
                btnNotOpenFind.setVisibility(View.VISIBLE);
                btnOpenFind.setVisibility(View.VISIBLE);
                btnOpenFind.setText(FindDeviceResources.StringRes.find_welcome_fragment_button_open_find);
                btnOpenFind.setOnClickListener(this::onOpenFindClick);
                smsHintView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void startMainFragment() {
        // Returns with a log entry when the fragment is detached, since there is no activity to
        // switch fragments in. Otherwise the activity must be a FindMainActivity, or the cast
        // throws.
        if (getActivity() == null) {
            Logger.log(TAG, "startMainFragment - activity is null");
            return;
        }
        ((FindMainActivity) getActivity())
                .showFragment(this, FindMainFragment.newInstance(false), "Main");
    }
}
