// Stand-in for com.xiaomi.accountsdk.request.AuthenticationFailureException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException() {
        super();
    }

    public AuthenticationFailureException(String message) {
        super(message);
    }

    public AuthenticationFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
