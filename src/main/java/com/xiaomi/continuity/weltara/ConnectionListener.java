package com.xiaomi.continuity.weltara;

import g.o0_2;
import g.q0_2;

/**
 * Per-connection callbacks; only onUserConnected may pass null info.
 */
public interface ConnectionListener extends BaseListener {

    /**
     * Called with the result of a user connection.
     *
     * @param pkgName        the target package name.
     * @param serverName     the server name.
     * @param deviceId       the peer device id.
     * @param result         the result of connection establishment.
     * @param connectionInfo the detailed connection information.
     */
    void onUserConnected(@o0_2 String pkgName, @o0_2 String serverName, @o0_2 String deviceId, int result, @q0_2 ConnectionUserInfo connectionInfo);

    /**
     * Unlike onUserConnected, the info here is marked non-null.
     */
    void onConnected(@o0_2 String pkgName, @o0_2 String deviceId, @o0_2 ConnectionInfo connectionInfo);

    void onConnectionChanged(@o0_2 String pkgName, @o0_2 String deviceId, @o0_2 ConnectionInfo connectionInfo);

    void onDisconnected(@o0_2 String pkgName, @o0_2 String deviceId, @o0_2 DisconnectionInfo disconnectionInfo);
}
