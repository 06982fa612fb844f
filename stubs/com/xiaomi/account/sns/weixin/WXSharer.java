// Stand-in for com.xiaomi.account.sns.weixin.WXSharer of the sign-in (SNS) SDK (outside code): shares
// a message through the WeChat app's SDK. That SDK is not here, so share reports failure to the
// callback at once.
package com.xiaomi.account.sns.weixin;

import android.content.Context;

public class WXSharer {
    public interface WeixinShareResultCallback {
        void onShareResult(boolean result);
    }

    public final Context context;
    public final String appId;

    public WXSharer(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void share(String type, String messageType, String message, WeixinShareResultCallback callback) {
        if (callback != null) {
            callback.onShareResult(false);
        }
    }
}
