/*
 * Parameterless command that stops audio streaming, typed to a CommonResponse reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * <pre>
 *     desc : 停止推音频
 * </pre>
 */
public class StopSpeechCmd extends CommandWithResponse<CommonResponse> {
    
    /**
     * Passes only 0xD1 and the name; it pairs with StartSpeechCmd's 0xD0.
     */
    public StopSpeechCmd() {
        super(0xD1, "StopSpeechCmd");
    }
}
