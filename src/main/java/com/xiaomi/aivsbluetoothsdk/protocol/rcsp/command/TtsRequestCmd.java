/*
 * TTS request command carrying a TtsRequestParam, typed to a dedicated TtsRequestResponse;
 * TtsResultCmd uses the next value, 0x33.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.TtsRequestResponse;

/**
 * <pre>
 *     desc : TTS请求
 * </pre>
 */
public class TtsRequestCmd extends CommandWithParamAndResponse<TtsRequestParam, TtsRequestResponse> {
    
    /**
     * Passes 0x32, the name and the parameter to the base constructor.
     */
    public TtsRequestCmd(TtsRequestParam param) {
        super(0x32, "TtsRequestCmd", param);
    }
}
