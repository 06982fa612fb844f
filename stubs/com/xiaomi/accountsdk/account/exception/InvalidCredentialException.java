// Stand-in for com.xiaomi.accountsdk.account.exception.InvalidCredentialException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

public class InvalidCredentialException extends Exception {
    public InvalidCredentialException() {
        super();
    }

    public InvalidCredentialException(String message) {
        super(message);
    }

    public InvalidCredentialException(String message, Throwable cause) {
        super(message, cause);
    }

    private String mCaptchaUrl;

    public InvalidCredentialException setCaptchaUrl(String captchaUrl) {
        mCaptchaUrl = captchaUrl;
        return this;
    }

    /** Path of the captcha image to show, relative to the account domain; null when none is needed. */
    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }
}
