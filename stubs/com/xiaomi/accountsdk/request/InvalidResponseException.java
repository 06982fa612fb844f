// Stand-in for com.xiaomi.accountsdk.request.InvalidResponseException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.request;

public class InvalidResponseException extends Exception {
    public InvalidResponseException() {
        super();
    }

    public InvalidResponseException(String message) {
        super(message);
    }

    public InvalidResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
