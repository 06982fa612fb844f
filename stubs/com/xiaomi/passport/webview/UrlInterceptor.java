// Stand-in for com.xiaomi.passport.webview.UrlInterceptor of the sign-in UI SDK (outside code): a
// hook that may take over a url the account web view is about to load.
package com.xiaomi.passport.webview;

import android.content.Context;

public interface UrlInterceptor {
    /** True when the url was taken over and must not be loaded. */
    boolean shouldIntercept(Context context, String url);
}
