// Stand-in for com.xiaomi.accountsdk.account.XMPassport of the maker's account SDK (sign-in;
// outside code the tree lacks). Only the members the project calls. It guards unlocking a lost
// phone: like the passport server, it accepts only the account's own password, here the one the
// host's AccountManager holds for that account, and refuses every other.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityThread;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;

public class XMPassport {
    /**
     * Prefix of the relative captcha urls the passport returns. No passport is reachable here,
     * so it points at loopback.
     */
    public static final String ACCOUNT_DOMAIN = "http://127.0.0.1";

    private static final String ACCOUNT_TYPE = "com.xiaomi";

    private XMPassport() {
    }

    /**
     * Password login (step 1): the account of userId signs in for serviceId when the password is
     * the one the host's AccountManager holds for it; any other password, or an account the host
     * does not hold, is refused as the server refuses wrong credentials.
     */
    public static AccountInfo loginByPassword(String userId, String serviceId, String deviceId,
            String password, String captCode, String captIck, String[] hashedEnvFactors,
            boolean returnStsUrl)
            throws InvalidResponseException, InvalidCredentialException, InvalidUserNameException,
            NeedVerificationException, NeedCaptchaException, IOException, AccessDeniedException,
            AuthenticationFailureException, NeedNotificationException {
        AccountManager accounts = AccountManager.get(ActivityThread.currentApplication());
        for (Account account : accounts.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(userId) && password != null && password.equals(accounts.getPassword(account))) {
                return new AccountInfo.Builder()
                        .userId(userId)
                        .encryptedUserId(accounts.getUserData(account, "encrypted_user_id"))
                        .serviceId(serviceId)
                        .build();
            }
        }
        throw new InvalidCredentialException("password refused");
    }
}
