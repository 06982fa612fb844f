/*
 * Carries an earphone's address, account role and role-switch flag as a parcelable value, plus
 * helpers that test the role string.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 小米耳机信息数据类
 */
@Parcelize
data class MiEarphonesInfo(
    val leaMac: String?,
    val accountRole: String?,
    val canSwitchToMainRole: Boolean
) : Parcelable {

    // 判断是否为主账号
    fun isMainAccount(): Boolean {
        // The match is exact and case-sensitive, so a null role or any other string makes both
        // this check and isSubAccount false.
        return accountRole == "main"
    }

    // 判断是否为子账号
    fun isSubAccount(): Boolean {
        return accountRole == "sub"
    }

    // 判断是否能切换到主账号
    val canSwitchToMain: Boolean
        get() = canSwitchToMainRole
}
