package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import miui.accounts.ExtraAccountManager;

/**
 * The signed-in account and its service tokens, answered from the system AccountManager: the
 * account is the system's account of the maker's type, and a service token is the auth token the
 * system holds for that service id ("token,security"). No token held gives a null result.
 */
public class PassportAccountManager {
    private static volatile PassportAccountManager sInstance;

    private final Context context;

    private PassportAccountManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Context context, boolean useSystemAccount) {
        get(context);
    }

    public static PassportAccountManager get(Context context) {
        if (sInstance == null) {
            synchronized (PassportAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new PassportAccountManager(context);
                }
            }
        }
        return sInstance;
    }

    public Account getAccount() {
        return ExtraAccountManager.getXiaomiAccount(context);
    }

    /**
     * Answers at once; get() on the returned future gives the result or null.
     */
    public ServiceTokenFuture getServiceToken(Account account, String serviceId, Bundle options) {
        ServiceTokenFuture future = new ServiceTokenFuture();
        ServiceTokenResult result = null;
        if (account != null) {
            String plain = AccountManager.get(context).peekAuthToken(account, serviceId);
            ExtendedAuthToken token = plain == null ? null : ExtendedAuthToken.parse(plain);
            if (token != null) {
                result = new ServiceTokenResult(serviceId, token.authToken, token.security, token.security, account.name);
            }
        }
        future.setResult(result);
        return future;
    }

    /**
     * Drops the token from the system's cache, so the next request fetches a new one.
     */
    public void invalidateServiceToken(ServiceTokenResult result) {
        if (result == null || result.serviceToken == null) {
            return;
        }
        ExtendedAuthToken token = ExtendedAuthToken.build(result.serviceToken, result.ssecurity);
        if (token != null) {
            AccountManager.get(context).invalidateAuthToken(ExtraAccountManager.XIAOMI_ACCOUNT_TYPE, token.toPlain());
        }
    }
}
