package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    void onUserConnected(@NonNull String pkgName, @NonNull String serverName, @NonNull String deviceId, int result, @Nullable ConnectionUserInfo connectionInfo);

    /**
     * Unlike onUserConnected, the info here is marked non-null.
     */
    void onConnected(@NonNull String pkgName, @NonNull String deviceId, @NonNull ConnectionInfo connectionInfo);

    void onConnectionChanged(@NonNull String pkgName, @NonNull String deviceId, @NonNull ConnectionInfo connectionInfo);

    void onDisconnected(@NonNull String pkgName, @NonNull String deviceId, @NonNull DisconnectionInfo disconnectionInfo);
}
