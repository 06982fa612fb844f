package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 小米耳机组件状态数据类
 */
@Parcelize
data class MiEarphonesComponentStatus(
    var wearing: Boolean = false,
    var inBox: Boolean = true
) : Parcelable
