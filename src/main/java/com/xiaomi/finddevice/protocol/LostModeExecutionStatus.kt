/*
 * Turns a free-form status string into a fixed enum, ignoring case; null or unmatched text such as
 * "Done" gives UNKNOWN.
 */
package com.xiaomi.finddevice.protocol

enum class LostModeExecutionStatus {
    PENDING, SUCCESS, UNKNOWN;

    companion object {
        fun from(executionStatus: String?): LostModeExecutionStatus {
            return when (executionStatus?.lowercase()) {
                "pending" -> PENDING
                "success" -> SUCCESS
                else -> UNKNOWN
            }
        }
    }
}
