/*
 * Starts audio streaming from a StartSpeechParam, typed to a StartSpeechResponse; StopSpeechCmd
 * uses the adjacent 0xD1 to end it.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.StartSpeechParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.StartSpeechResponse;

/**
 * <pre>
 *     desc : 开始推音频
 * </pre>
 */
public class StartSpeechCmd extends CommandWithParamAndResponse<StartSpeechParam, StartSpeechResponse> {
    
    /**
     * Passes 0xD0, the name and the parameter to the base class.
     */
    public StartSpeechCmd(StartSpeechParam param) {
        super(0xD0, "StartSpeechCmd", param);
    }
}
