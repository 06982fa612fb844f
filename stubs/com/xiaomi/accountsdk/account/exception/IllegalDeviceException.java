// Stand-in for com.xiaomi.accountsdk.account.exception.IllegalDeviceException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException() {
        super();
    }

    public IllegalDeviceException(String message) {
        super(message);
    }

    public IllegalDeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
