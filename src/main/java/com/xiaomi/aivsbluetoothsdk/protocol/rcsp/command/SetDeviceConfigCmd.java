/*
 * Applies device configuration from a SetDeviceConfigParam and types the reply as CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetDeviceConfigParam;

/**
 * <pre>
 *     desc : 控制设备某些配置
 * </pre>
 */
public class SetDeviceConfigCmd extends CommandWithParamAndResponse<SetDeviceConfigParam, CommonResponse> {
    /**
     * Uses 0xF2, the same value as SetDeviceConfigCmd_withoutResp; the two differ only in base
     * class and name, so this one is typed to a reply.
     */
    public SetDeviceConfigCmd(SetDeviceConfigParam param) {
        super(0xF2, "SetDeviceConfigCmd", param);
    }
}
