// Stand-in for com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException of ARCore (outside code; see ../Session.java).
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends UnavailableException {
    public UnavailableArcoreNotInstalledException() {
    }

    public UnavailableArcoreNotInstalledException(String message) {
        super(message);
    }
}
