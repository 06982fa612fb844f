/*
 * Saves the device list first, then the family list held by the shared reference when this runs.
 */
package com.xiaomi.finddevice.protocol

import kotlin.jvm.internal.Ref

/**保存设备列表和家庭成员信息
 * @param allDeviceEntities 设备列表
 * @param syncFamilyInfos   家庭成员列表
 */
 suspend fun saveDataAndFamilyInfos(allDeviceEntities: List<FDeviceEntity>,
                                     syncFamilyInfos: Ref.ObjectRef<List<FamilyInfo>>) {
    DeviceDataManager.saveDevicesToDatabase(allDeviceEntities)
    DeviceDataManager.saveFamilyInfosToDatabase(syncFamilyInfos.element)
}
