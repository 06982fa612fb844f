package com.xiaomi.finddevice.v2.fcsn;

/**
 * Marker parameter type for the constructor that {@link SecureSessionManager.Holder} uses.
 */
public final class ConstructorMarker {
}
