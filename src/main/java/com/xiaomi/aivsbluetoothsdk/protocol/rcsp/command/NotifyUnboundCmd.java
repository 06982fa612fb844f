/*
 * Parameterless command typed to a CommonResponse reply, built on CommandWithResponse instead of
 * the param-carrying base.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * <pre>
 *     desc : 通知解绑
 * </pre>
 */
public class NotifyUnboundCmd extends CommandWithResponse<CommonResponse> {
    
    /**
     * Supplies only 0x0F and the name, since there is no parameter.
     */
    public NotifyUnboundCmd() {
        super(0x0F, "NotifyUnboundCmd");
    }
}
