// Stand-in for com.xiaomi.passport.webview.UrlLoadPrepareTask of the sign-in UI SDK (outside code):
// work the account web view runs before it loads its first url.
package com.xiaomi.passport.webview;

import android.content.Context;

public interface UrlLoadPrepareTask {
    void prepare(Context context);
}
