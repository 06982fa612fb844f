// Stand-in for com.xiaomi.accountsdk.account.exception.InvalidUserNameException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

public class InvalidUserNameException extends Exception {
    public InvalidUserNameException() {
        super();
    }

    public InvalidUserNameException(String message) {
        super(message);
    }

    public InvalidUserNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
