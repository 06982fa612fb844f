/*
 * Maps stored status strings to enum constants.
 */
package com.xiaomi.finddevice.protocol

enum class OfflineFindStatus(val value: String) {
    ENABLE("enable"),
    DISABLE("disable"),
    UNKNOWN("unknown");

    companion object {
        /**
         * The match is exact and case-sensitive, so "Enable" or "" returns UNKNOWN instead of
         * throwing.
         */
        fun from(value: String): OfflineFindStatus = values().find { it.value == value } ?: UNKNOWN
    }
}
