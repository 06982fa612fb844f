/*
 * Deletes every stored device row through the shared DAO.
 */
package com.xiaomi.finddevice.protocol

/**
 * 清空数据库
 */
public suspend fun clearDBTask() {
    DeviceDataManager.deviceDao.deleteAll()
}
