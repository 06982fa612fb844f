/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.xiaomi.finddevice.coreserver;

public final class EmptyCoreServerConfig {
}
