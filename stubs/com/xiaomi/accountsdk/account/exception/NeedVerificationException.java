// Stand-in for com.xiaomi.accountsdk.account.exception.NeedVerificationException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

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
}
