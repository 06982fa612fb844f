// Stand-in for com.google.ar.core.exceptions.UnavailableSdkTooOldException of ARCore (outside code; see ../Session.java).
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
    public UnavailableSdkTooOldException() {
    }

    public UnavailableSdkTooOldException(String message) {
        super(message);
    }
}
