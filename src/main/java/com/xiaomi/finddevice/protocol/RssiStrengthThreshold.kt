/*
 * Parcelable pair of integer thresholds, named strong and weak, carried across Parcels.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class RssiStrengthThreshold(
    val strongThreshold: Int,
    val weakThreshold: Int
) : Parcelable
