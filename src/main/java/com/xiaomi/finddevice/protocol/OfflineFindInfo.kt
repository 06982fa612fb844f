/*
 * Parcelable offline-find state holding the raw status string, sequence, timestamp, optional
 * encryption info and policy, and nearby seconds.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class OfflineFindInfo(
    val status: String,
    val openOfflineFindSeq: Long,
    val openOfflineFindTs: Long,
    val encryptInfo: OfflineFindEncryptInfo?,
    val policy: OfflineFindPolicy?,
    val nearbyTotalSecs: Long
) : Parcelable {
    /**
     * This value is not parceled, so a receiver recomputes it from status on first access.
     */
    @IgnoredOnParcel
    val parsedStatus: OfflineFindStatus by lazy {
        OfflineFindStatus.from(status)
    }
}
