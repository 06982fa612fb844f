package com.xiaomi.finddevice.protocol

/**
 * A trusted place picked on the map, before it is sent to the server: the centre point, the
 * radius in metres, its name and address, and the coordinate system of the point (provider).
 */
data class TrustedLocationLocalBean(
    val longitude: Double,
    val latitude: Double,
    val radius: Int,
    val locationName: String?,
    val locationAddress: String?,
    val provider: String?
)
