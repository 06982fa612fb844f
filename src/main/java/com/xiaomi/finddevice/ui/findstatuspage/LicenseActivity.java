/*
 * Shows the app's user agreement in a WebView, preferring the remote agreement URL when a network
 * is active and falling back to a bundled locale-specific asset page otherwise or when a load
 * fails. onCreate configures the WebView, picks the title by whether password login is supported,
 * and chooses which URL to load. The WebViewClient shows a loading dialog on page start and
 * removes it on finish; the WebChromeClient also removes it at full progress. When neither source
 * loads, showUnreachable hides the WebView and shows a dialog whose OK or cancel finishes the
 * activity.
 */
package com.xiaomi.finddevice.ui.findstatuspage;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.device.common.AppVersionChecker;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.StatBaseActivity;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import app.bluetooth.SetupStateUtils;
import app.bluetooth.UIUtils;
import app.bluetooth.UserAgreementUrls;

import java.util.Locale;

/**
 * @description app用户协议展示页Activity
 */
public class LicenseActivity extends StatBaseActivity {
    public static final String TAG = "LicenseActivity";

    public static final String LOCALIZED_URL_FORMAT = "file:///android_asset/%s/brivator_license.html";

    /**
     * Ids passed to showDialog and removeDialog and switched on in onCreateDialog.
     */
    public static final int DIALOG_LOADING = 0;
    public static final int DIALOG_UNREACHABLE = 1;

    public WebView webView;
    public String licenseUrl;
    public String localizedUrl;
    public String pageTitle;

    @Override
    public boolean shouldAddFlag() {
        return false;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public boolean isOn() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FindDeviceResources.Layout.license_activity);

        webView = (WebView) findViewById(FindDeviceResources.Id.web_view);
        // Page scripts may run; their alert() calls are routed to the native dialog in onJsAlert
        // below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getColor(FindDeviceResources.Color2.normal_background_color_DayNight));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the alert is handled, so the page stays blocked
                // until result.confirm() or result.cancel() is called by one of these listeners.
                new AlertDialog.Builder(LicenseActivity.this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            // Back confirms the alert and returns false so the dialog's own back
                            // handling still dismisses it; every other key is consumed and
                            // ignored.
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    result.confirm();
                                    return false;
                                }
                                return true;
                            }
                        }).show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Either this or onPageFinished may come first, so the loading dialog is removed
                // in both places.
                if (progress == 100) {
                    removeDialog(DIALOG_LOADING);
                }
            }
        });

        UIUtils.applyForceDark(this, webView);

        // The title depends on whether the installed app supports password login.
        boolean passwordLoginSupported = AppVersionChecker.INSTANCE.isPasswordLoginSupported(getApplicationContext());
        int titleRes;
        if (!passwordLoginSupported) {
            titleRes = FindDeviceResources.StringRes.user_agreement_title;
        } else {
            titleRes = FindDeviceResources.StringRes.user_agreement_xiaomi_account_title;
        }
        pageTitle = getString(titleRes);
        // Locale.toString() gives a code such as "zh_CN", which becomes the asset folder name in
        // localizedUrl.
        Locale current = getResources().getConfiguration().locale;
        licenseUrl = UserAgreementUrls.getUserAgreementUrl(this);
        localizedUrl = buildLocalizedUrl(current.toString());

        // This only checks that an active network exists, not that the host answers; later load
        // failures are handled in onReceivedError.
        if (isNetworkAvailable()) {
            webView.loadUrl(licenseUrl);
        } else {
            // buildLocalizedUrl formats a non-empty constant, so this branch loads the asset page;
            // the empty check routes to the unreachable dialog otherwise.
            if (TextUtils.isEmpty(localizedUrl)) {
                showUnreachable();
            } else {
                webView.loadUrl(localizedUrl);
            }
        }
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(pageTitle);
            actionBar.setActionBarStrategy(new CollapseTitleActionBarStrategy());
        }
    }

    /**
     * showDialog calls this the first time an id is shown and reuses the result; removeDialog
     * discards it so the next showDialog builds a fresh dialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOADING:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(FindDeviceResources.StringRes.loading));
                ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                break;
            case DIALOG_UNREACHABLE:
                AlertDialog unreachableDialog;
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
                // The message embeds the remote licenseUrl so the user sees which address could
                // not be reached.
                String message = String.format(getString(FindDeviceResources.StringRes.license_host_unreachable), licenseUrl);
                adBuilder.setMessage(message).setTitle(pageTitle)
                        .setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(cancelListener);
                unreachableDialog = adBuilder.create();
                dialog = unreachableDialog;
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Both listeners finish the activity, so closing the unreachable dialog either way leaves the
     * page.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    public DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    };

    public WebViewClient webViewClient = new WebViewClient() {
        // Held by this client instance and never reset, so only the first URL load it sees in the
        // activity's lifetime stays inside the WebView.
        public boolean urlOverrideAttempted;

        @Override
        public void onPageFinished(WebView view, String url) {
            removeDialog(DIALOG_LOADING);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showDialog(DIALOG_LOADING);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Remote failure falls back to the asset page; a failure of the asset page itself does
            // not retry it, which avoids a reload loop, and shows the unreachable dialog instead.
            if (!TextUtils.isEmpty(localizedUrl) && !failingUrl.equals(localizedUrl)) {
                webView.loadUrl(localizedUrl);
            } else {
                showUnreachable();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Before device setup completes, links use default handling and the flag stays unset,
            // so no external app is launched.
            if (!SetupStateUtils.isDeviceProvisioned(LicenseActivity.this)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // 首次加载留在当前页，之后的链接交给外部浏览器打开
            if (urlOverrideAttempted) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no app can open the link, the exception is swallowed and the load is still
                // blocked by returning true.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {}
                return true;
            }
            urlOverrideAttempted = true;
            return false;
        }
    };

    /**
     * 有 ActionBar 进行跳转
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the page at once, unlike back, which first walks the WebView
        // history.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final String buildLocalizedUrl(String localeCode) {
        // Yields null only if the format constant is empty.
        return TextUtils.isEmpty(LOCALIZED_URL_FORMAT) ? null : String.format(LOCALIZED_URL_FORMAT, localeCode);
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Tests only that an active network object exists, without checking its connected state.
        return (cm != null && cm.getActiveNetworkInfo() != null);
    }

    public final void showUnreachable() {
        // The WebView is hidden and the loading dialog removed so only the unreachable dialog
        // remains on screen.
        webView.setVisibility(View.GONE);
        removeDialog(DIALOG_LOADING);
        showDialog(DIALOG_UNREACHABLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the activity is torn down; webView must not be used after
        // this point.
        webView.destroy();
    }
}
