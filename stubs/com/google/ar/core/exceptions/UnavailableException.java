// Stand-in for com.google.ar.core.exceptions.UnavailableException of ARCore (outside code; see
// ../Session.java): base of the "ARCore can't be used" errors.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {
    }

    public UnavailableException(String message) {
        super(message);
    }
}
