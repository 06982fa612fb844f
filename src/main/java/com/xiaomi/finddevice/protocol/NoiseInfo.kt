package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 噪音信息数据类
 */
@Parcelize
data class NoiseInfo(
    val noiseStatus: String,
    val endTime: Long,
    val updateTime: Long
) : Parcelable
