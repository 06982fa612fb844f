/*
 * Parcelable device record whose Parcelable code is generated by @Parcelize.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceInfo(
    val deviceType: String,
    val supportMiFindMy: Boolean,
    val model: String,
    val sn: String,
    val mac: String
) : Parcelable
