package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the data command (opcode 1): xmOpCode selects the extended operation.
 * The payload is given as is through setParamData and sent unchanged.
 */
public class DataParam extends BaseParam {
}
