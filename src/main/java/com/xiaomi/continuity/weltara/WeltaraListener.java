package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    void onUserConnected(@NonNull String pkgName, @NonNull String serverName, @NonNull String peerDeviceId, int result, @Nullable ConnectionUserInfo connectionInfo);

    void onConnected(@NonNull String pkgName, @NonNull String serverName, @NonNull ConnectionInfo connectionInfo);

    void onConnectionChanged(@NonNull String pkgName, @NonNull String peerDeviceId, @NonNull ConnectionInfo connectionInfo);

    void onDisconnected(@NonNull String pkgName, @NonNull String peerDeviceId, @NonNull DisconnectionInfo disconnectionInfo);

    /**
     * The status value can be mapped with ServerStatus.fromType.
     */
    void onServerStatusChanged(@NonNull String serverName, int status, int reason);
}
