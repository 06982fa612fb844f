package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * Parameter of the TTS result command (opcode 0x33): the synthesized speech result for the device.
 * The payload is given as is through setParamData and sent unchanged.
 */
public class TtsResultParam extends BaseParam {
}
