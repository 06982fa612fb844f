// Stand-in for com.xiaomi.account.sns.facebook.SNSFacebookAuth of the sign-in (SNS) SDK (outside code, no file of
// the package in the tree): authorization through the Facebook app. That SDK is not here, so
// performAuth reports an error to the listener (sign-in refuses).
package com.xiaomi.account.sns.facebook;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;

import xiaomi.sns.auth.ActivityAuthHandler;
import xiaomi.sns.auth.SnsPlatform;

public class SNSFacebookAuth extends ActivityAuthHandler {
    public SNSFacebookAuth(Context context, String appId) {
        super(new SNSAuthConfig(SnsPlatform.FACEBOOK, appId));
    }

    @Override
    public void performAuth(Activity activity) {
        listener.onError(new SNSAuthError(new UnsupportedOperationException("Facebook sign-in is not available")));
    }
}
