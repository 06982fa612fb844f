/*
 * Hosts a help page in a WebView and shows a progress view, the page, or a reload view depending
 * on how the load went. onCreate sets the layout, wires the views and WebView settings, then picks
 * a URL from the launching intent and loads it. The WebViewClient callbacks share the loadFailed
 * flag: a start clears it, a main-frame error sets it, and finish reads it to decide what to show.
 * Links using the brivator scheme are handled in the app instead of loaded, and the feedback
 * action opens the system bug-report screen.
 */
package com.xiaomi.finddevice.ui.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.ui.StatBaseActivity;

import androidx.annotation.Nullable;

import java.util.Locale;

import miui.os.Build;

import app.bluetooth.UIUtils;

import app.proxy.Logger;

public class WebViewActivity extends StatBaseActivity {

    public static final String TAG3 = "WebViewActivity_alex";
    public static final String EXTRA_URL = "com.miui.sdk.hybrid.extra.URL";
    public static final String GUIDE_URL_FORMAT = "https://cloud.example/guide/%s/find/overview";
    public static final String GUIDE_URL = "https://cloud.example/guide";

    public miuix.appcompat.app.AbstractActionBar actionBar;
    public RelativeLayout reloadPage;
    public Button reloadButton;
    public LinearLayout progressPage;
    public    WebView webView;
    /**
     * Written by onPageStarted and onReceivedError and read by onPageFinished, all on the same
     * WebViewClient, so it describes only the current load.
     */
    public boolean loadFailed = false;

    /**
     * Takes the first configured locale, or the default if that slot is null, and returns its
     * language tag with any underscore turned into a hyphen, e.g. zh-CN.
     */
    public static String getLanguageTag(Context context){
        Locale locale=context.getResources().getConfiguration().getLocales().get(0);
        if (locale==null){
            locale=Locale.getDefault();           
        }
        return locale.toLanguageTag().replace('_', '-');
    }

    @Override
    public boolean shouldUseHybridTheme() {
        return true;
    }

    @Override
    public boolean shouldAddFlag() {
        return false;
    }

    /**
     * Starts the bug-report intent only if some activity resolves it; otherwise it logs an error
     * instead of letting startActivity throw.
     */
    public static void sendFeedbackReport(Context context) {
        Intent intent = new Intent("miui.intent.action.BUGREPORT");

        intent.putExtra("packageName", context.getPackageName());

        intent.putExtra("isUploadLog", true);

        intent.putExtra("extra_category", 1);
        intent.putExtra("hintInfo", context.getString(R.string.feedback_custom_hint));

        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            context.startActivity(intent);
        } else {
            Logger.error(TAG3, "FeedbackActivity not found!");
        }
    }

    public static void startFeedback(Context context){
        sendFeedbackReport(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, so Back leaves the activity only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // loadUrl because webView is only assigned in initWebView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_web_view);
        initViews();
        loadUrl();
    }

    private void setupActionBar() {
        actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.web_view_action_bar_title);
            actionBar.setExpandState(0);
            actionBar.setResizable(false);
        }
    }

    private void initViews() {
        setupActionBar();
        reloadPage = findViewById(R.id.reload_page);
        reloadPage.setGravity(View.GONE);
        reloadButton = findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(this::reloadWebView);
        progressPage = findViewById(R.id.progress_page);
        // Stays visible until the first onPageFinished hides it.
        progressPage.setVisibility(View.VISIBLE);
        initWebView();
    }

    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG3, "onPageFinished");
                // A load that ended after a main-frame error shows the reload view in place of the
                // page.
                progressPage.setVisibility(View.GONE);
                if (loadFailed) {
                    reloadPage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    reloadPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG3, "onPageStarted");
                // Reset on every start, so a failure from an earlier load does not hide a later
                // successful one.
                loadFailed = false;
                progressPage.setVisibility(View.VISIBLE);
                reloadPage.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG3, "onReceivedError");
                // Only the main document counts as a failure; a broken image or script inside a
                // page still leaves the page visible.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG3, "shouldOverrideUrlLoading");
                Uri uri = Uri.parse(url);
                Log.d("alex", "查找 - shouldOverrideUrlLoading ： " + uri);

                if (url.startsWith("brivator:")) {// brivator://feedback
                    String action = uri.getAuthority();
                    Log.d("alex", "查找 - action : " + action);
                    if (action == null) {
                        throw new IllegalArgumentException("Null action for deep link start with brivator:// !");
                    }
                    if (action.equalsIgnoreCase("feedback")) {// 反馈
                        startFeedback(WebViewActivity.this);
                    }
                    return true;// 返回true表示不再使用WebView来加载URL
                }
                // All other URLs go to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    public final void loadUrl() {
        Intent intent = this.getIntent();
        if (intent == null) {
            Logger.warn(TAG3, "intent is null");
            return;
        }

        String url = null;

        // Try getData() first
        Uri uri = intent.getData();
        // When the intent carries data, the data URI itself is not used; the guide URL for the
        // current language is built instead.
        if (null == uri) {
            // Try getExtras() if getData() is null
            Bundle bundle = intent.getExtras();
            // Without data, the URL must come from the EXTRA_URL string extra; a missing bundle or
            // empty value stops here with nothing loaded.
            if (null == bundle || TextUtils.isEmpty(bundle.getString(EXTRA_URL))) {
                Logger.warn(TAG3, "url is null");
                return;
            }
            url = bundle.getString(EXTRA_URL);
        } else {
            url = String.format(GUIDE_URL_FORMAT, getLanguageTag(this));
        }
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        webView = findViewById(R.id.web_view);
        // Remote debugging of page contents is turned on only when the build is not a stable
        // version.
        WebView.setWebContentsDebuggingEnabled(!Build.IS_STABLE_VERSION);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript and DOM storage are on so the loaded pages can run scripts and keep local
        // state.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(createWebViewClient());
        UIUtils.applyForceDark(this, webView);
    }

    public final void reloadWebView(View view) {
        // Reloads the current URL, which fires onPageStarted again and so clears loadFailed and
        // brings the progress view back.
        webView.reload();
    }

}
