/*
 * Parameterless wake-up command on CommandWithResponse, typed to a CommonResponse reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * <pre>
 * desc : RCSP协议的唤醒指令
 * </pre>
 */
public class WakeUpClassicBluetoothCmd extends CommandWithResponse<CommonResponse> {
    
    /**
     * Passes 0x0B and the name; there is no parameter to supply.
     */
    public WakeUpClassicBluetoothCmd() {
        super(0x0B, "WakeUpClassicBluetoothCmd");
    }
}
