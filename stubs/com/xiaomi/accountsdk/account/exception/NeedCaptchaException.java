// Stand-in for com.xiaomi.accountsdk.account.exception.NeedCaptchaException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

public class NeedCaptchaException extends Exception {
    public NeedCaptchaException() {
        super();
    }

    public NeedCaptchaException(String message) {
        super(message);
    }

    public NeedCaptchaException(String message, Throwable cause) {
        super(message, cause);
    }

    private String mCaptchaUrl;

    public NeedCaptchaException setCaptchaUrl(String captchaUrl) {
        mCaptchaUrl = captchaUrl;
        return this;
    }

    /** Path of the captcha image to show, relative to the account domain; null when none is needed. */
    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }
}
