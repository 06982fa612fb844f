/*
 * Sends phone-side information to the device via a SetTargetInfoParam and types the reply as the
 * shared CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetTargetInfoParam;

/**
 * <pre>
 *     desc : 手机通知设备端设置手机端信息
 * </pre>
 */
public class SetTargetInfoCmd extends CommandWithParamAndResponse<SetTargetInfoParam, CommonResponse> {
    
    /**
     * Passes 0x08, the name and the caller's parameter; the constructor adds nothing else.
     */
    public SetTargetInfoCmd(SetTargetInfoParam param) {
        super(0x08, "SetTargetInfoCmd", param);
    }
}
