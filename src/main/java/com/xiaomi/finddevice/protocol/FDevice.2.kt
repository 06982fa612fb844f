package com.xiaomi.finddevice.protocol

import org.json.JSONObject

/**
 * Missing keys become empty strings, while text that is not valid JSON yields both fields null.
 */
fun String.toLostMessageContent(): LostMessageContent {
    return try {
        val json = JSONObject(this)
        LostMessageContent(
            phone = json.optString("phone", ""),
            content = json.optString("content", "")
        )
    } catch (e: Exception) {
        LostMessageContent(null, null)
    }
}
