// Stand-in for com.google.ar.core.exceptions.CameraNotAvailableException of ARCore (outside code; see
// ../Session.java).
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException() {
    }

    public CameraNotAvailableException(String message) {
        super(message);
    }
}
