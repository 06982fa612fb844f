// Stand-in for com.xiaomi.passport.sns.action.SNSWebViewUrlInterceptor of the sign-in UI SDK
// (outside code), which catches the SNS authorize urls of the auth page. Plain: keeps its settings
// and takes over no url.
package com.xiaomi.passport.sns.action;

import android.content.Context;

import com.xiaomi.passport.webview.UrlInterceptor;

import xiaomi.sns.auth.SnsPlatform;

public class SNSWebViewUrlInterceptor implements UrlInterceptor {
    public final boolean isBind;
    public final SnsPlatform snsPlatform;

    public SNSWebViewUrlInterceptor(boolean isBind, SnsPlatform snsPlatform) {
        this.isBind = isBind;
        this.snsPlatform = snsPlatform;
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        return false;
    }
}
