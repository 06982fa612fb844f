package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the NLP result command (opcode 0x35): the understanding result for the device.
 * The payload is given as is through setParamData and sent unchanged.
 */
public class NlpResultParam extends BaseParam {
}
