// Stand-in for com.xiaomi.accountsdk.request.CipherException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.request;

public class CipherException extends Exception {
    public CipherException() {
        super();
    }

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
