/*
 * Loads all things through the shared DAO and converts each to FDevice.
 */
package com.xiaomi.finddevice.protocol

import com.xiaomi.finddevice.db.Converters

public suspend fun findThingsTask(): List<FDevice> {
    return DeviceDataManager.deviceDao.getThings().map(Converters::entityToFDevice)
}
