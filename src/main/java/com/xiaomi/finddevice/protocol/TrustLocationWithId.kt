package com.xiaomi.finddevice.protocol

/**
 * The trusted places the server returned, keyed by trustedLocationId as text.
 */
data class TrustLocationWithId(
    val locationList: Map<String, TrustLocationInfo>
)
