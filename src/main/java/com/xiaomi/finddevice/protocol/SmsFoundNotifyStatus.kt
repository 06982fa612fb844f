/*
 * Two-state status read from a string.
 */
package com.xiaomi.finddevice.protocol

enum class SmsFoundNotifyStatus {
    ENABLE,
    DISABLE;

    companion object {
        fun from(value: String?): SmsFoundNotifyStatus {
            // Matching ignores case, and null or any other text gives DISABLE, so "Enable" gives
            // ENABLE and "on" gives DISABLE.
            return when (value?.lowercase()) {
                "enable" -> ENABLE
                "disable" -> DISABLE
                else -> DISABLE
            }
        }
    }
}
