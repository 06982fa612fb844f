// Stand-in for com.xiaomi.passport.uicontroller.NotificationWebViewClient of the maker's passport UI
// SDK (sign-in; outside code the tree lacks). Only the end listener the notification login page
// implements.
package com.xiaomi.passport.uicontroller;

import android.webkit.WebViewClient;

public class NotificationWebViewClient extends WebViewClient {

    public interface NotificationEndListener {
        void onLoginEnd(String userId, String passToken);

        void onAuthEnd(String authResult);

        void onNeedReLogin();
    }
}
