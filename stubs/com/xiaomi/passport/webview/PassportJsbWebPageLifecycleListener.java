// Stand-in for com.xiaomi.passport.webview.PassportJsbWebPageLifecycleListener of the sign-in UI SDK
// (outside code): told of the account web page's lifecycle, from its creation to its end; it travels
// with the page's intent, so it is Parcelable.
package com.xiaomi.passport.webview;

import android.app.Activity;
import android.os.Parcelable;

public interface PassportJsbWebPageLifecycleListener extends Parcelable {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);
}
