package com.xiaomi.accountsdk.activate;

/**
 * A request to the SIM activation service was cancelled or interrupted before it answered.
 */
public class OperationCancelledException extends Exception {
    public OperationCancelledException(String message, Throwable cause) {
        super(message, cause);
    }
}
