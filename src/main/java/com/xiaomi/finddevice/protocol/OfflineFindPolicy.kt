/*
 * Parcelable policy wrapping one Long, advRollingInterval, whose unit the code does not fix.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OfflineFindPolicy(
    val advRollingInterval: Long
) : Parcelable
