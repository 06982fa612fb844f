package app.continuity;

import g.o0_2;

/**
 * All callbacks default to no-ops, so implementers override only what they need.
 */
public interface ContinuityListener {
    default void onConnected(@o0_2 ContinuityServiceManager continuityServiceManager) {
    }

    default void onReconnected(@o0_2 ContinuityServiceManager continuityServiceManager) {
    }

    default void onDisconnected() {
    }
}
