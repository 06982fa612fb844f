/*
 * Looks up a thing by fid and converts it to FDevice, or returns null when none matches.
 */
package com.xiaomi.finddevice.protocol

import com.xiaomi.finddevice.db.Converters

public suspend fun findThingByFidTask(fid: String): FDevice? {
    val tempFDevice = DeviceDataManager.deviceDao.getThingByFid(fid)
    return tempFDevice?.let { Converters.entityToFDevice(it) }
}
