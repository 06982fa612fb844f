/*
 * Declares an empty final class with no fields or methods.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

public final class SyncHelper {
}
