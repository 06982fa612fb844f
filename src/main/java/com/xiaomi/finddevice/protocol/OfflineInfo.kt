/*
 * Immutable offline-find record; @Parcelize generates the Parcelable code so it can pass through
 * Bundles and Intents.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class OfflineInfo(
    val status: String,
    val appKeyVersion: Int,
    val encryptedRootKey: String,
    val openOfflineFindSeq: Long,
    val openOfflineFindTs: Long
) : Parcelable
