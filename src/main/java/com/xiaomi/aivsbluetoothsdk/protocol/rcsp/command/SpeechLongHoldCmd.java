/*
 * Parameterless long-press wake command typed to a CommonResponse reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * <pre>
 *     desc : 长按唤醒，无参
 * </pre>
 */
public class SpeechLongHoldCmd extends CommandWithResponse<CommonResponse> {
    
    /**
     * Supplies only 0xD3 and the name to CommandWithResponse.
     */
    public SpeechLongHoldCmd() {
        super(0xD3, "SpeechLongHoldCmd");
    }
}
