/*
 * Sets the communication mode on the device from a SetCommunicationWayParam, with the outcome
 * typed as a CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetCommunicationWayParam;

/**
 * <pre>
 *     desc : 设置通信方式
 * </pre>
 */
public class SetCommunicationWayCmd extends CommandWithParamAndResponse<SetCommunicationWayParam, CommonResponse> {
    
    /**
     * Passes 0x0A, the name and the parameter unchanged; the constructor performs no validation
     * itself.
     */
    public SetCommunicationWayCmd(SetCommunicationWayParam param) {
        super(0x0A, "SetCommunicationWayCmd", param);
    }
}
