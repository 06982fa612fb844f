// Stand-in for com.xiaomi.account.sns.qq.SNSQQAuth of the sign-in (SNS) SDK (outside code, no file of
// the package in the tree): authorization through the QQ app. That SDK is not here, so
// performAuth reports an error to the listener (sign-in refuses).
package com.xiaomi.account.sns.qq;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;

import xiaomi.sns.auth.ActivityAuthHandler;
import xiaomi.sns.auth.SnsPlatform;

public class SNSQQAuth extends ActivityAuthHandler {
    public SNSQQAuth(Context context, String appId) {
        super(new SNSAuthConfig(SnsPlatform.QQ, appId));
    }

    @Override
    public void performAuth(Activity activity) {
        listener.onError(new SNSAuthError(new UnsupportedOperationException("QQ sign-in is not available")));
    }
}
