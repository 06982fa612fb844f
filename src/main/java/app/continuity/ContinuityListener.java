/*
 * Receives connection, reconnection and disconnection events; every method defaults to doing
 * nothing, so implementers override only what they need.
 */
package app.continuity;

import androidx.annotation.NonNull;

public interface ContinuityListener {
    default void onConnected(@NonNull ContinuityServiceManager continuityServiceManager) {
    }

    default void onReconnected(@NonNull ContinuityServiceManager continuityServiceManager) {
    }

    default void onDisconnected() {
    }
}
