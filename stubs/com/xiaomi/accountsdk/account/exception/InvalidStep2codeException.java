// Stand-in for com.xiaomi.accountsdk.account.exception.InvalidStep2codeException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

public class InvalidStep2codeException extends Exception {
    public InvalidStep2codeException() {
        super();
    }

    public InvalidStep2codeException(String message) {
        super(message);
    }

    public InvalidStep2codeException(String message, Throwable cause) {
        super(message, cause);
    }
}
