package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 设备名称数据类
 */
@Parcelize
data class ModelNameInfo(
    val zhCN: DeviceNameInfo,
    val zhTW: DeviceNameInfo,
    val defaultName: DeviceNameInfo
) : Parcelable
