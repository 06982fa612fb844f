package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the app-to-firmware status notice (opcode 0x10).
 * The payload is given as is through setParamData and sent unchanged.
 */
public class NotifyA2fStatusParam extends BaseParam {
}
