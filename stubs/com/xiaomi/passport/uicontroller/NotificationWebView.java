// Stand-in for com.xiaomi.passport.uicontroller.NotificationWebView of the maker's passport UI SDK
// (sign-in; outside code the tree lacks): the web view that shows the passport's notification
// login page. Only the members the keyguard notification page calls. It loads the given url; no
// passport page stands behind it here, so the end listener is kept but never called.
package com.xiaomi.passport.uicontroller;

import android.content.Context;
import android.webkit.WebView;

public class NotificationWebView extends WebView {
    private final ExternalParams mExternalParams;
    private final NotificationWebViewClient.NotificationEndListener mEndListener;

    private NotificationWebView(Context context, ExternalParams externalParams,
            NotificationWebViewClient.NotificationEndListener endListener) {
        super(context);
        mExternalParams = externalParams;
        mEndListener = endListener;
        setWebViewClient(new NotificationWebViewClient());
    }

    public void loadNotificationUrl() {
        if (mExternalParams != null && mExternalParams.notificationUrl != null) {
            loadUrl(mExternalParams.notificationUrl);
        }
    }

    public static class ExternalParams {
        public final String notificationUrl;
        public final boolean needRemoveAllCookies;

        public ExternalParams(String notificationUrl, boolean needRemoveAllCookies) {
            this.notificationUrl = notificationUrl;
            this.needRemoveAllCookies = needRemoveAllCookies;
        }
    }

    public static class Builder {
        private Context mContext;
        private ExternalParams mExternalParams;
        private NotificationWebViewClient.NotificationEndListener mEndListener;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setExternalParams(ExternalParams externalParams) {
            mExternalParams = externalParams;
            return this;
        }

        public Builder setNotificationEndListener(NotificationWebViewClient.NotificationEndListener endListener) {
            mEndListener = endListener;
            return this;
        }

        public NotificationWebView build() {
            return new NotificationWebView(mContext, mExternalParams, mEndListener);
        }
    }
}
