package com.xiaomi.finddevice.protocol

/**
 * 获取did
 *
 * @param fid 设备ID
 * @param componentId 组件ID
 *
 * @return did
 */
public suspend fun getDidByFidAndComponentIdTask(fid: String, componentId: String): String? {
    val device = DeviceDataManager.deviceDao.getDeviceByFid(fid)
    // Returns the first matching component's did, skipping any whose did is "xxxx"; null if the
    // device or match is absent.
    return device?.componentInfo
        ?.find { it.componentId == componentId && it.did != "xxxx" }
        ?.did
}
