/*
 * Receives page-load events from a PassportJsbWebView (start, finish, load error, URL change and
 * request interception), each call passing the view that raised it.
 */
package app.deeplink;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;

import com.xiaomi.passport.webview.PassportJsbWebView;

public interface WebViewCallback {
    void onLoadError(PassportJsbWebView passportJsbWebView, WebResourceRequest webResourceRequest);

    void onPageFinished(PassportJsbWebView passportJsbWebView, String url);

    void onPageStarted(PassportJsbWebView passportJsbWebView, String url, Bitmap bitmap);

    /**
     * Returns void, so it only reports the request and cannot decide whether it is overridden.
     */
    void onShouldOverrideRequest(PassportJsbWebView passportJsbWebView, WebResourceRequest webResourceRequest);

    void onUrlChanged(PassportJsbWebView passportJsbWebView, String url);
}
