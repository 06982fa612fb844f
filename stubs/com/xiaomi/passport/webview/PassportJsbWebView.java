// Stand-in for com.xiaomi.passport.webview.PassportJsbWebView of the sign-in UI SDK (outside code):
// the SDK's web view for account pages with its script bridge. Here a plain WebView without the
// bridge.
package com.xiaomi.passport.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PassportJsbWebView extends WebView {
    public PassportJsbWebView(Context context) {
        super(context);
    }

    public PassportJsbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
