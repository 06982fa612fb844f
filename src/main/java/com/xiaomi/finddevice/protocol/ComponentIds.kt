/*
 * Expands string component codes for an earphone set into the parts they stand for, and combines a
 * list of parts back into one code. Codes 1, 2 and 4 add up: 3 is both ears, 5 is left plus case,
 * 6 is right plus case, and 7 is all three, which is folded into WHOLE.
 */
package com.xiaomi.finddevice.protocol

import app.proxy.Logger

object ComponentIds {

    fun getComponentIdList(id: String, device: FDevice): List<String> {
        if (device.isSingleComponentDeviceOrAirPods()) {
            return mutableListOf(id)
        }

        return when (id) {
            // Returns the shared EAR_PHONE_ID_LIST. Because it is a public var, reassigning it
            // changes what WHOLE expands to.
            WHOLE -> EAR_PHONE_ID_LIST
            LEFT -> mutableListOf(id)
            RIGHT -> mutableListOf(id)
            BOTH_EARS -> mutableListOf(LEFT, RIGHT)
            CASE -> mutableListOf(id)
            LEFT_CASE -> mutableListOf(LEFT,CASE)
            RIGHT_CASE -> mutableListOf(RIGHT,CASE)
            else -> {
                return mutableListOf(id)
            }
        }
    }

    fun getTotalComponentId(selectComponentStr: List<String>?): String? {
        if (selectComponentStr.isNullOrEmpty() || selectComponentStr.contains(WHOLE)) {
            return WHOLE
        }
        var totalComponent = 0
        for (componentIdStr in selectComponentStr) {
            try {
                // Entries that cannot be parsed are logged and skipped. Duplicates are added
                // twice, so ["1","1"] gives "2".
                totalComponent += componentIdStr.toInt()
            } catch (e: Exception) {
                Logger.log("getTotalComponentId error : $componentIdStr")

            }
        }

        // For example, ["1","2","4"] sums to 7 and returns WHOLE, while ["1","4"] returns "5".
        if (totalComponent.toString() == ALL_CASE) {
            return WHOLE
        }
        return totalComponent.toString()
    }


    @JvmField
    var EAR_PHONE_ID_LIST: List<String> = mutableListOf(LEFT, RIGHT, CASE)


    const val ALL_CASE = "7"
    const val WHOLE = "0" //整体

    const val LEFT = "1" //左耳机
    const val RIGHT = "2" //右耳机
    const val BOTH_EARS = "3" //双耳
    const val CASE = "4" //耳机盒
    const val LEFT_CASE = "5" //左耳+耳机盒
    const val RIGHT_CASE = "6" //右耳 + 耳机盒

}
