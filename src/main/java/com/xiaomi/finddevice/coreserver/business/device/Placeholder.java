/*
 * Declares an empty final class with no members or behaviour.
 */
package com.xiaomi.finddevice.coreserver.business.device;

public final class Placeholder {
}
