// Stand-in for com.xiaomi.accountsdk.account.exception.NeedVerificationException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

public class NeedVerificationException extends Exception {
    public NeedVerificationException() {
        super();
    }

    public NeedVerificationException(String message) {
        super(message);
    }

    public NeedVerificationException(String message, Throwable cause) {
        super(message, cause);
    }

    private MetaLoginData mMetaLoginData;
    private String mStep1Token;
    private String mUserId;

    /** The password was accepted; the login goes on with a verification code (step 2). */
    public NeedVerificationException(MetaLoginData metaLoginData, String step1Token, String userId) {
        super("need verification code");
        mMetaLoginData = metaLoginData;
        mStep1Token = step1Token;
        mUserId = userId;
    }

    public MetaLoginData getMetaLoginData() {
        return mMetaLoginData;
    }

    public String getStep1Token() {
        return mStep1Token;
    }

    public String getUserId() {
        return mUserId;
    }
}
