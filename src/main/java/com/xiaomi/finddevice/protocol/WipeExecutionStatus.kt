/*
 * Maps a free-form execution status string to a fixed set of values.
 */
package com.xiaomi.finddevice.protocol

import java.util.Locale

enum class WipeExecutionStatus {
    PENDING, SUCCESS, TIMEOUT, UNKNOWN;
    companion object {
        fun from(str: String?): WipeExecutionStatus {
            // Case is ignored, and null or any unrecognised text gives UNKNOWN.
            return when (str?.lowercase(Locale.ROOT)) {
                "pending" -> PENDING
                "success" -> SUCCESS
                "timeout" -> TIMEOUT
                else -> UNKNOWN
            }
        }
    }
}
