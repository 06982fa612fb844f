// Stand-in for com.google.ar.core.exceptions.UnavailableApkTooOldException of ARCore (outside code; see ../Session.java).
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends UnavailableException {
    public UnavailableApkTooOldException() {
    }

    public UnavailableApkTooOldException(String message) {
        super(message);
    }
}
