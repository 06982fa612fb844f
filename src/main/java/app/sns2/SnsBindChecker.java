/*
 * Answers whether the signed-in account has a given third-party platform bound. It fetches the
 * server's bind list through a passport-API cloud client and matches each item's id against the
 * platform's server id. A missing local account throws before any request is made. Lookup failures
 * reach the caller instead of being read as "not bound".
 */
package app.sns2;

import android.accounts.Account;
import android.content.Context;

import account.error.AccountException;
import error.AuthException;
import crypto4.CryptoException;
import app.exception.NetworkException;
import passport.error.NoAccountException;

import com.xiaomi.passport.accountmanager.AccountManagerWrapper;

import xiaomi.sns.auth.SnsPlatform;

import java.io.IOException;
import java.util.ArrayList;

import app.snsapi.SnsServerApi;
import brivator.account.UploadConfig;
import app.cloud.CloudClient;

public class SnsBindChecker {

    //判断某个第三方账号有没有绑定到当前账号
    public static boolean isSnsBound(Context context, SnsPlatform snsPlatform) throws NoAccountException,
            IOException, AccountException, AuthException, NetworkException, CryptoException {
        AccountManagerWrapper accountManager = AccountManagerWrapper.get(context);
        Account account = accountManager.getAccount();
        // The account check comes first, so no server call is made without a signed-in user.
        if (account == null) throw new NoAccountException();
        CloudClient cloudClient = CloudClient.getInstance(context, SnsConstants.PASSPORT_API);
        // Stays false when the list is null or empty, or when it has no item for this platform.
        boolean bindSuccess = false;
        try {
            ArrayList<UploadConfig.SnsBindItem> list = SnsServerApi.getBindInfoList(cloudClient);
            if (list != null){
                for (UploadConfig.SnsBindItem snsBindItem: list) {
                    // The loop does not stop at a match, so when several items share the id the
                    // last one decides. For example, items (3, bound) then (3, unbound) give
                    // false.
                    if (snsPlatform.snsIdInServer == snsBindItem.getSnsId()){
                        bindSuccess = snsBindItem.isBound();
                    }
                }
            }
        } catch (IOException | AccountException |
                AuthException | NetworkException  |
                CryptoException e) {
            // A failed lookup is passed on, so callers can tell it from an unbound account.
            throw e;
        }
        return  bindSuccess;
    }
}
