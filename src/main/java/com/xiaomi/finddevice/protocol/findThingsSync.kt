package com.xiaomi.finddevice.protocol

import com.xiaomi.finddevice.db.Converters

public suspend fun findThingsSync(): List<FDevice> {
    // Every row from getThings is converted; no rows gives an empty list.
    return DeviceDataManager.getDeviceDao().getThings().map(Converters::entityToFDevice)
}
