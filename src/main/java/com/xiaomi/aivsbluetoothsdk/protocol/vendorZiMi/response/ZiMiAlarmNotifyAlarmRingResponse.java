package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * Reply to the alarm ringing notice; it carries only the vendor header.
 */
public class ZiMiAlarmNotifyAlarmRingResponse extends VendorCommonResponse {
}
