/*
 * A location record whose fields are all nullable; accuracy here is text, not a number.
 */
package com.xiaomi.finddevice.protocol

data class LocationDetails(
    val infoTime: Long?,
    val latitude: Double?,
    val longitude: Double?,
    val address: String?,
    val accuracy: String?,
    val addressComponent: String?
)
