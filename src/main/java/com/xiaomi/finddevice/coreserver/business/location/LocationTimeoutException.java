/*
 * A checked exception that carries only a message for a location timeout.
 */
package com.xiaomi.finddevice.coreserver.business.location;

public class LocationTimeoutException extends Exception {
    public LocationTimeoutException(String message) {
        super(message);
    }
}
