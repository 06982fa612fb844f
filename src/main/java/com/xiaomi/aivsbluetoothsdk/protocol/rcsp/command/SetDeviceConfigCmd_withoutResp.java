/*
 * Sends the same 0xF2 configuration command but extends CommandWithParam, so it declares no
 * response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetDeviceConfigParam;

/**
 * <pre>
 *     desc : 与 SetDeviceConfigCmd 逻辑一样，但没有响应
 * </pre>
 */
public class SetDeviceConfigCmd_withoutResp extends CommandWithParam<SetDeviceConfigParam> {
    
    /**
     * Takes the same SetDeviceConfigParam as SetDeviceConfigCmd; only the name string and the base
     * class differ.
     */
    public SetDeviceConfigCmd_withoutResp(SetDeviceConfigParam param) {
        super(0xF2, "SetDeviceConfigCmd_withoutResp", param);
    }
}
