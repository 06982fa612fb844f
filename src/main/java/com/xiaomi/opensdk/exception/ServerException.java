/*
 * Checked exception built from either a message alone or a message with a wrapped cause.
 */
package com.xiaomi.opensdk.exception;

public class ServerException extends Exception {

    private int statusCode;

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerException(String message) {
        super(message);
    }
}
