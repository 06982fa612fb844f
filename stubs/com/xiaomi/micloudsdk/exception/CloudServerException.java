// Stand-in for com.xiaomi.micloudsdk.exception.CloudServerException of the maker's cloud SDK
// (outside this tree): a failed call to the cloud, with its cause.
package com.xiaomi.micloudsdk.exception;

public class CloudServerException extends Exception {
    public CloudServerException(String message) {
        super(message);
    }

    public CloudServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
