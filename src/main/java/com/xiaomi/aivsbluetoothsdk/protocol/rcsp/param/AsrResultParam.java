package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the ASR result command (opcode 49): the recognition result for the device.
 * The payload is given as is through setParamData and sent unchanged.
 */
public class AsrResultParam extends BaseParam {
}
