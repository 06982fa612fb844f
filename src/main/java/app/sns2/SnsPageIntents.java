/*
 * Builds intents for the JSB web-view activity used in SNS binding. buildBindIntent opens the bind
 * parameters' redirect URI with SNS-bind mode on. It adds a URL interceptor carrying the account
 * info and a load-prepare task carrying both the account info and the bind parameters.
 * buildWebViewIntent fills the bind-auth URL with the signed-in user id, wap display, app id and
 * sid. It passes a page spec built from the environment host and installs one interceptor
 * configured with the bind flag and platform.
 */
package app.sns2;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerWrapper;
import com.xiaomi.passport.sns.action.SNSLoginULPT;
import com.xiaomi.passport.sns.action.SNSLoginUrlInterceptor;
import com.xiaomi.passport.sns.action.SNSWebViewUrlInterceptor;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import app.accountlogin.Environment2;
import app.accountlogin.UriUtils;

import xiaomi.sns.auth.SnsPlatform;

import java.util.HashMap;

import app.web.WebParams.InterceptorConfig;
import app.web.WebParams.PageSpec;
import app.web.WebParams.ParamsBuilder;

public class SnsPageIntents {

    public static final String TAG = "PassportSNSPageIntent";

    public static final String SNS_BIND = "sns_bind";


    public static Intent buildBindIntent(Context context, SNSBindParameter finishPageParams, AccountInfo accountInfo) {
        return PassportJsbWebViewActivity.newIntent(context,
                new ParamsBuilder().setUrl(finishPageParams.redirectUri).
                        setSnsBind(true).
                        setInterceptorConfig(InterceptorConfig.create(
                                new UrlInterceptor[]{
                                        new SNSLoginUrlInterceptor(accountInfo)
                                },
                                new UrlLoadPrepareTask[]{
                                        new SNSLoginULPT(accountInfo, finishPageParams)
                                },
                                null
                        )).build());
    }


    public static Intent buildWebViewIntent(Context context, SnsPlatform snsPlatform, String sid, String appId, boolean isBind) {
        Account account = AccountManagerWrapper.get(context).getAccount();
        // Throws instead of returning null, so callers must make sure an account exists before
        // building this page.
        if (account == null) {
            throw new IllegalStateException("no account");
        }
        // These four pairs are merged into the query of BIND_AUTH_URL by replaceQueryParams; for
        // example, userId becomes the account name.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", account.name);
        paramMap.put("display", "wap");
        paramMap.put("appid", appId);
        paramMap.put("sid", sid);
        String params = UriUtils.replaceQueryParams(SnsConstants.BIND_AUTH_URL, paramMap);
        // Unlike the bind intent, this one has no load-prepare task and does not set SNS-bind
        // mode.
        return PassportJsbWebViewActivity.newIntent(context,
                new ParamsBuilder().setUrl(params)
                        .setPageSpec(PageSpec.create(Environment2.host, true, null))
                        .setInterceptorConfig(InterceptorConfig.create(
                                new UrlInterceptor[]{
                                        new SNSWebViewUrlInterceptor(isBind, snsPlatform)
                                },
                                null,
                                null
                        ))
                        .build());
    }
}
