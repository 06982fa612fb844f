/*
 * Declares an empty interface with no methods, marking business classes.
 */
package com.xiaomi.finddevice.coreserver.business;

public interface Business {
}
