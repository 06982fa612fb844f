package com.xiaomi.finddevice.protocol

/**
 * 设备列表结果
 */
data class DeviceListResult(
    val deviceEntities: List<FDeviceEntity>,
    val familyInfos: List<FamilyInfo>,
    val hasMore: Boolean,
    val nextToken: String?,
    val hasFamily: Boolean
)
