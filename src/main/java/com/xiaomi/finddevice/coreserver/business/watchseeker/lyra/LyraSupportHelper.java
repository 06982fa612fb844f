/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

public final class LyraSupportHelper {
}
