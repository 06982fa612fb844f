package com.xiaomi.continuity.weltara;

import g.o0_2;
import g.q0_2;

/**
 * Combined connection and server-status callbacks; parameter names here differ from
 * ConnectionListener for the same positions.
 */
public interface WeltaraListener extends BaseListener {

    /**
     * Called with the result of a user connection.
     *
     * @param pkgName        the target package name.
     * @param serverName     the server name.
     * @param peerDeviceId   the peer device id.
     * @param result         the result of connection establishment.
     * @param connectionInfo the detailed connection information.
     */
    void onUserConnected(@o0_2 String pkgName, @o0_2 String serverName, @o0_2 String peerDeviceId, int result, @q0_2 ConnectionUserInfo connectionInfo);

    void onConnected(@o0_2 String pkgName, @o0_2 String serverName, @o0_2 ConnectionInfo connectionInfo);

    void onConnectionChanged(@o0_2 String pkgName, @o0_2 String peerDeviceId, @o0_2 ConnectionInfo connectionInfo);

    void onDisconnected(@o0_2 String pkgName, @o0_2 String peerDeviceId, @o0_2 DisconnectionInfo disconnectionInfo);

    /**
     * The status value can be mapped with ServerStatus.fromType.
     */
    void onServerStatusChanged(@o0_2 String serverName, int status, int reason);
}
