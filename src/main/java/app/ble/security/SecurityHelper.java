package app.ble.security;

import app.logging.LogHelper;

/**
 * Secure-connect state of bound devices. The login connectors read the device's keys from
 * CloudKeyStore on every login and nothing is cached here, so a refresh after a bind only logs.
 */
public final class SecurityHelper {
    private SecurityHelper() {
    }

    /** Called once the bind of the device at mac has stored its new session key. */
    public static void refresh(String mac) {
        LogHelper.logInfo("SecurityHelper refresh " + LogHelper.maskString(mac));
    }
}
