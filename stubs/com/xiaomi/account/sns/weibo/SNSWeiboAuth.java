// Stand-in for com.xiaomi.account.sns.weibo.SNSWeiboAuth of the sign-in (SNS) SDK (outside code, no file of
// the package in the tree): authorization through the Weibo app. That SDK is not here, so
// performAuth reports an error to the listener (sign-in refuses).
package com.xiaomi.account.sns.weibo;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;

import xiaomi.sns.auth.ActivityAuthHandler;
import xiaomi.sns.auth.SnsPlatform;

public class SNSWeiboAuth extends ActivityAuthHandler {
    public SNSWeiboAuth(Context context, String appId) {
        super(new SNSAuthConfig(SnsPlatform.WEIBO, appId));
    }

    @Override
    public void performAuth(Activity activity) {
        listener.onError(new SNSAuthError(new UnsupportedOperationException("Weibo sign-in is not available")));
    }
}
