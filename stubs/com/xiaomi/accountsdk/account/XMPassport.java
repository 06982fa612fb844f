// Stand-in for com.xiaomi.accountsdk.account.XMPassport of the maker's account SDK (sign-in;
// outside code the tree lacks). Only the members the project calls. It guards unlocking a lost
// phone, so it fails closed: it answers as a passport server that refuses every password.
package com.xiaomi.accountsdk.account;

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

    private XMPassport() {
    }

    /**
     * Password login (step 1). No passport server stands behind this stand-in, so no password is
     * ever accepted: every call fails as a server refusing the credentials.
     */
    public static AccountInfo loginByPassword(String userId, String serviceId, String deviceId,
            String password, String captCode, String captIck, String[] hashedEnvFactors,
            boolean returnStsUrl)
            throws InvalidResponseException, InvalidCredentialException, InvalidUserNameException,
            NeedVerificationException, NeedCaptchaException, IOException, AccessDeniedException,
            AuthenticationFailureException, NeedNotificationException {
        throw new InvalidCredentialException("password refused");
    }
}
