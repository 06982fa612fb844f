// Stand-in for com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException of ARCore (outside code; see ../Session.java).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {
    }

    public UnavailableDeviceNotCompatibleException(String message) {
        super(message);
    }
}
