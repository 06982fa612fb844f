/*
 * Parcelable pair of keys, either of which may be null.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class SessionInfo(
    val primaryKey: String?,
    val secondaryKey: String?
) : Parcelable
