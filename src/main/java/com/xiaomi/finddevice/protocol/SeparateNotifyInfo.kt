/*
 * Parcelable notification settings; the no-argument defaults give a disabled instance with no fid
 * and an empty list.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class SeparateNotifyInfo(
    val featureStatus: String = "disable",
    val notifyFid: String? = null,
    val locationIdList: List<Long> = emptyList()
) : Parcelable {
    /**
     * Prefix match that ignores case, so "ENABLE" and "enabled" both count as on.
     */
    fun isEnable(): Boolean = featureStatus.startsWith("enable", ignoreCase = true)
}
