/*
 * Turns a wipe status string into ENABLE, DISABLE or UNKNOWN, ignoring case; null and any other
 * text give UNKNOWN.
 */
package com.xiaomi.finddevice.protocol

import java.util.Locale

enum class WipeStatus {
    ENABLE, DISABLE, UNKNOWN;
    companion object {
        fun from(str: String?): WipeStatus {
            return when (str?.lowercase(Locale.ROOT)) {
                "enable" -> ENABLE
                "disable" -> DISABLE
                else -> UNKNOWN
            }
        }
    }
}
