package com.xiaomi.finddevice.protocol

/**
 * Delegates directly to updateTrustLocationInfo and returns its result unchanged.
 */
private suspend fun DeviceDataManager.updateTrustLocationInfoAsyncBlock(
    fid: String,
    trustLocationInfo: Map<String, TrustLocationInfo>
): Boolean {
    return updateTrustLocationInfo(fid, trustLocationInfo)
}
