// Stand-in for com.xiaomi.passport.webview.PassportJsbWebPageLifecycleListener of the sign-in UI SDK
// (outside code): told of the account web page's lifecycle (under the SDK's short method names); it
// travels with the page's intent, so it is Parcelable.
package com.xiaomi.passport.webview;

import android.app.Activity;
import android.os.Parcelable;

public interface PassportJsbWebPageLifecycleListener extends Parcelable {
    void g(Activity activity);

    void h(Activity activity);

    void e(Activity activity);

    void u(Activity activity);
}
