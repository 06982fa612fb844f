/*
 * Parcelable bundle of an encrypted root key, its IVs, algorithm type and app key version.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OfflineFindEncryptInfo(
    val appKeyVersion: Long,
    val encryptedRootKey: String,
    val iv: String,
    val rootKeyIv: String,
    val algorithmType: String
) : Parcelable
