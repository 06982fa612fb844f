package com.xiaomi.finddevice.ui.devicelist

import com.xiaomi.finddevice.protocol.DeviceWithComponent

/**
 * Callbacks of the device lists to their host: a tap on a device row.
 */
object DeviceListCallbacks {
    fun interface OnDeviceActionListener {
        fun onDeviceAction(deviceWithComponent: DeviceWithComponent)
    }
}
