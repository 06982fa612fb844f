package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

/**
 * The account manager as the sign-in, SNS and invite code calls it: the account and service
 * tokens come from PassportAccountManager, the account's user data and pass token from the system
 * AccountManager.
 */
public class AccountManagerWrapper {
    private final Context context;
    private final PassportAccountManager manager;

    private AccountManagerWrapper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = PassportAccountManager.get(context);
    }

    /** The manager for this app. */
    public static AccountManagerWrapper get(Context context) {
        return new AccountManagerWrapper(context);
    }

    /** Sets the manager up once at start. */
    public static void init(Context context, boolean useSystemAccount) {
        PassportAccountManager.init(context, useSystemAccount);
    }

    /** The signed-in account, null when signed out. */
    public Account getAccount() {
        return manager.getAccount();
    }

    /** The service token held now for sid, without asking the server; null when none is held. */
    public ServiceTokenResult peekServiceToken(Account account, String sid, Bundle options) {
        try {
            return manager.getServiceToken(account, sid, options).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** The service token for sid. */
    public ServiceTokenFuture getServiceToken(Account account, String sid, Bundle options) {
        return manager.getServiceToken(account, sid, options);
    }

    /** Drops the token so the next request fetches a new one; the future is done when it is dropped. */
    public ServiceTokenFuture invalidateServiceToken(ServiceTokenResult result) {
        manager.invalidateServiceToken(result);
        ServiceTokenFuture future = new ServiceTokenFuture();
        future.setResult(result);
        return future;
    }

    public String getUserData(Account account, String key) {
        if (account == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        if (account == null) {
            return;
        }
        AccountManager.get(context).setUserData(account, key, value);
    }

    /** The account's pass token (the password the system keeps for it); null when none can be read. */
    public String getPassToken(Account account) {
        if (account == null) {
            return null;
        }
        try {
            return AccountManager.get(context).getPassword(account);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Stores a changed sign-in in the system account of the same user: its pass token as the
     * password and its encrypted user id as user data. Nothing happens when the signed-in system
     * account is another user or there is none.
     */
    public void updateSystemAccount(AccountInfo info) {
        Account account = getAccount();
        if (info == null || account == null || !TextUtils.equals(account.name, info.getUserId())) {
            return;
        }
        AccountManager am = AccountManager.get(context);
        try {
            if (info.getPassToken() != null) {
                am.setPassword(account, info.getPassToken());
            }
            if (info.getEncryptedUserId() != null) {
                am.setUserData(account, "encrypted_user_id", info.getEncryptedUserId());
            }
        } catch (SecurityException e) {
            // Only the account's authenticator may change it.
        }
    }

    /**
     * The intent that shows the server's notice page for sid: the url the server gave opened in a
     * viewer, with sid and the extras attached.
     */
    public Intent getNoticeIntent(String sid, String url, Bundle extras, Object response) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("sid", sid);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** Hands a local feature's answer back through the response its caller gave. */
    public void sendLocalFeatureResult(LocalFeaturesManagerResponse response, Bundle result) {
        if (response != null) {
            response.onResult(result);
        }
    }
}
