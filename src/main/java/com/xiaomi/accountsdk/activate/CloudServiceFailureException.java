package com.xiaomi.accountsdk.activate;

/**
 * The SIM activation service answered a request with an error.
 */
public class CloudServiceFailureException extends Exception {
    public CloudServiceFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
