/*
 * Pairs a device with a component id and optional eid, parcelable for Android.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Java callers get overloads defaulting componentId to "0" and eid to null.
 */
@Parcelize
data class DeviceWithComponent @JvmOverloads constructor(
    val componentId: String = "0",
    val device: FDevice,
    val eid: String? = null
) : Parcelable
