/*
 * Wraps a NotifyA2fStatusParam into a command whose reply is typed as the generic CommonResponse
 * rather than a dedicated response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyA2fStatusParam;

/**
 * <pre>
 *     desc : 手机 -> 设备，通知手机 A2F 状态
 * </pre>
 */
public class NotifyA2fStatusCmd extends CommandWithParamAndResponse<NotifyA2fStatusParam, CommonResponse> {
    
    /**
     * Hands 0x10, the name and the parameter to the base constructor, so each instance differs
     * only in its parameter.
     */
    public NotifyA2fStatusCmd(NotifyA2fStatusParam param) {
        super(0x10, "NotifyA2fStatusCmd", param);
    }
}
