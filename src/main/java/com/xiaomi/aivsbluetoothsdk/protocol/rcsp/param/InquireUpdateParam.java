package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the update inquiry (opcode 226): the flag block of the update file.
 * The payload is given as is through setParamData and sent unchanged.
 */
public class InquireUpdateParam extends BaseParam {
}
