// Stand-in for com.xiaomi.passport.sns.action.SNSLoginUrlInterceptor of the sign-in UI SDK (outside
// code), which catches the SNS sign-in finish url of the bind page. Plain: keeps the account and
// takes over no url.
package com.xiaomi.passport.sns.action;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.webview.UrlInterceptor;

public class SNSLoginUrlInterceptor implements UrlInterceptor {
    public final AccountInfo accountInfo;

    public SNSLoginUrlInterceptor(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        return false;
    }
}
