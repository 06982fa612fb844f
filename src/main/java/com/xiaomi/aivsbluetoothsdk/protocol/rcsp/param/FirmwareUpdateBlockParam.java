package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the firmware block command (opcode 229): the block of the update file the device asked for.
 * The payload is given as is through setParamData and sent unchanged.
 */
public class FirmwareUpdateBlockParam extends BaseParam {
}
