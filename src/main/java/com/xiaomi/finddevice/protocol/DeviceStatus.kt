/*
 * Turns a status name into a DeviceStatus, ignoring letter case and falling back to UNKNOWN.
 */
package com.xiaomi.finddevice.protocol

import java.util.Locale

enum class DeviceStatus {
    ON, OFF, LOST, UNKNOWN;

    companion object {
        fun from(name: String?): DeviceStatus {
            // Locale.ROOT keeps lowercasing independent of the device locale; null, or text such
            // as "Lost " with a trailing space, yields UNKNOWN.
            return when (name?.lowercase(Locale.ROOT)) {
                "on" -> ON
                "off" -> OFF
                "lost" -> LOST
                else -> UNKNOWN
            }
        }
    }
}
