package com.xiaomi.continuity.weltara;

/**
 * Has no fields or methods. The type itself is all it provides.
 */
public final class StopDiscoveryConstructorTag {
}
