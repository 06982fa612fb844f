/*
 * Forwards fid and the map to updateTrustLocationInfo and returns its result unchanged.
 */
package com.xiaomi.finddevice.protocol

internal suspend fun DeviceDataManager.updateTrustLocationInfoAsyncTask(
    fid: String,
    trustLocationInfo: Map<String, TrustLocationInfo>
): Boolean {
    return updateTrustLocationInfo(fid, trustLocationInfo)
}
