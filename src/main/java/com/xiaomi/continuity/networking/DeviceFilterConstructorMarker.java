/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package com.xiaomi.continuity.networking;

public final class DeviceFilterConstructorMarker {
}
