// Stand-in for com.xiaomi.account.sns.weixin.SNSWeixinAuth of the sign-in (SNS) SDK (outside code, no file of
// the package in the tree): authorization through the WeChat app. That SDK is not here, so
// performAuth reports an error to the listener (sign-in refuses).
package com.xiaomi.account.sns.weixin;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;

import xiaomi.sns.auth.ActivityAuthHandler;
import xiaomi.sns.auth.SnsPlatform;

public class SNSWeixinAuth extends ActivityAuthHandler {
    public SNSWeixinAuth(Context context, String appId) {
        super(new SNSAuthConfig(SnsPlatform.WEIXIN, appId));
    }

    @Override
    public void performAuth(Activity activity) {
        listener.onError(new SNSAuthError(new UnsupportedOperationException("WeChat sign-in is not available")));
    }
}
