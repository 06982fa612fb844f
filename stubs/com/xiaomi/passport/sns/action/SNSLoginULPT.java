// Stand-in for com.xiaomi.passport.sns.action.SNSLoginULPT of the sign-in UI SDK (outside code), the
// task that prepares the bind finish page before it loads. Plain: keeps its values and does nothing.
package com.xiaomi.passport.sns.action;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

public class SNSLoginULPT implements UrlLoadPrepareTask {
    public final AccountInfo accountInfo;
    public final SNSBindParameter bindParameter;

    public SNSLoginULPT(AccountInfo accountInfo, SNSBindParameter bindParameter) {
        this.accountInfo = accountInfo;
        this.bindParameter = bindParameter;
    }

    @Override
    public void prepare(Context context) {
    }
}
