/*
 * Delivers a TTS result to the device via a TtsResultParam and types the reply as
 * TtsResultResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.TtsResultResponse;

/**
 * <pre>
 *     desc : TTS结果到设备端
 * </pre>
 */
public class TtsResultCmd extends CommandWithParamAndResponse<TtsResultParam, TtsResultResponse> {
    
    /**
     * Passes 0x33 with the name and parameter; NlpResultCmd uses 0x35 in the same way.
     */
    public TtsResultCmd(TtsResultParam param) {
        super(0x33, "TtsResultCmd", param);
    }
}
