/*
 * Pairs a model name with an icon id; both fields are mutable.
 */
package com.xiaomi.finddevice.protocol

data class IotItemInfo(var modelName: String, var iconId: String)
