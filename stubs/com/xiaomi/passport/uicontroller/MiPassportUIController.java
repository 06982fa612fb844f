// Stand-in for com.xiaomi.passport.uicontroller.MiPassportUIController of the maker's passport UI SDK
// (sign-in; outside code the tree lacks). Only the members the keyguard unlock pages call. No
// passport server stands behind it, so the second login step fails closed (the code is refused);
// an account update stores the account in the host's AccountManager, where sign-in answers from.
package com.xiaomi.passport.uicontroller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.InvalidStep2codeException;

public class MiPassportUIController {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    private final Context mContext;

    private MiPassportUIController(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
    }

    public static MiPassportUIController getForMiuiSystemAccountService(Context context) {
        return new MiPassportUIController(context);
    }

    /**
     * Adds the account to the host's AccountManager unless it is there already. The future fails
     * with a RemoteException when the AccountManager refuses.
     */
    public MiPassportLoginFuture.AddOrUpdateAccountFuture addOrUpdateAccountManager(final AccountInfo accountInfo,
            MiPassportLoginFuture.AddOrUpdateUICallback callback) {
        MiPassportLoginFuture.AddOrUpdateAccountFuture future = new MiPassportLoginFuture.AddOrUpdateAccountFuture(() -> {
            if (accountInfo == null || TextUtils.isEmpty(accountInfo.getUserId())) {
                throw new RemoteException("no account to add");
            }
            AccountManager am = AccountManager.get(mContext);
            for (Account a : am.getAccountsByType(ACCOUNT_TYPE)) {
                if (accountInfo.getUserId().equals(a.name)) {
                    return true;
                }
            }
            try {
                if (!am.addAccountExplicitly(new Account(accountInfo.getUserId(), ACCOUNT_TYPE), null, null)) {
                    throw new RemoteException("account not added");
                }
            } catch (SecurityException e) {
                throw new RemoteException(e.getMessage());
            }
            return true;
        }, callback);
        future.run();
        return future;
    }

    /**
     * Second login step (verification code). Nothing can check the code here, so it is refused.
     */
    public MiPassportLoginFuture.Step2LoginFuture loginByStep2(Step2LoginParams params,
            MiPassportLoginFuture.Step2LoginUICallback callback) {
        MiPassportLoginFuture.Step2LoginFuture future = new MiPassportLoginFuture.Step2LoginFuture(() -> {
            throw new InvalidStep2codeException("step2 code refused");
        }, callback);
        future.run();
        return future;
    }
}
