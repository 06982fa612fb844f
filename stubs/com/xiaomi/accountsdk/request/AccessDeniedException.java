// Stand-in for com.xiaomi.accountsdk.request.AccessDeniedException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.request;

public class AccessDeniedException extends Exception {
    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
