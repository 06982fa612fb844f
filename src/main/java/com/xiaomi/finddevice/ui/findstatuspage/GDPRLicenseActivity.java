package com.xiaomi.finddevice.ui.findstatuspage;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.bluetooth.UIUtils;
import app.bluetooth.UserAgreementUrls;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.StatBaseActivity;

import miuix.appcompat.app.ActionBar;

/**
 * The privacy policy page opened from the Find Device privacy page: shows the policy in a WebView
 * under a collapsed title, like the user agreement page.
 */
public class GDPRLicenseActivity extends StatBaseActivity {
    public static final String TAG = "GDPRLicenseActivity";

    public WebView webView;

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FindDeviceResources.Layout.gdpr_license);
        webView = findViewById(FindDeviceResources.Id.web_view);
        webView.setBackgroundColor(getColor(FindDeviceResources.Color2.normal_background_color_DayNight));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(GDPRLicenseActivity.this, FindDeviceResources.StringRes.error_network, Toast.LENGTH_SHORT).show();
            }
        });
        UIUtils.applyForceDark(this, webView);
        webView.loadUrl(UserAgreementUrls.getPrivacyPolicyUrl());
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(FindDeviceResources.StringRes.privacy_policy));
            actionBar.setActionBarStrategy(new CollapseTitleActionBarStrategy());
        }
    }

    /** Back steps through the page history first. */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
